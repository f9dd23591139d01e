/*
 * Shows a form for publishing a new group activity or, when the launching intent carries extras,
 * for loading an existing one by its ActivityId and editing it. All edits collect in the single
 * glActivity field. Text fields are copied into it on submit, while start and end times, map
 * coordinates and images arrive through child activities and network callbacks and are written
 * into it as they return. Choosing a location runs a keyword POI search around the current
 * position, opens MapSelectLocationActivity at the first hit, and stores the coordinates it
 * returns. Photos from the camera or gallery are compressed and uploaded one at a time, and each
 * GlActivityImage the server returns is appended to the list the grid adapter shows. Submitting
 * validates the form, posts the whole glActivity to the reviseActivity endpoint, and closes the
 * screen on result code 200.
 */
package com.nornelia.gulu.UI.Activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_GridView_Edit_Act_Pic;
import com.nornelia.gulu.DataHandle.Entities.GlActivity;
import com.nornelia.gulu.DataHandle.Entities.GlActivityImage;
import com.nornelia.gulu.DataHandle.Entities.Image;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.Interface.EditActPicListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.ProgressDialogUtils;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.CustomDialog;
import com.nornelia.gulu.MyView.MyGridView;
import com.nornelia.gulu.MyView.SelectPicPopupWindow;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Map.MapSelectLocationActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishNewActActivity extends SlideBackActivity implements View.OnClickListener ,EditActPicListener{
    public final static int RESULT_CODE_SELECT_LOCATION = 100;
    public final static int RESULT_CODE_SELECT_START_TIME = 101;
    public final static int RESULT_CODE_SELECT_END_TIME = 102;
    public final static int RESULT_CODE_TAKE_PHOTO = 103;
    public final static int RESULT_CODE_PICK_PHOTO = 104;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these to tell
     * which child screen is returning.
     */
    public final static int REQUEST_CODE_SELECT_LOCATION = 0;
    public final static int REQUEST_CODE_SELECT_START_TIME = 1;
    public final static int REQUEST_CODE_SELECT_END_TIME = 2;
    public final static int REQUEST_CODE_TAKE_PHOTO = 3;
    public final static int REQUEST_CODE_PICK_PHOTO = 4;

    /**
     * Message codes received in sendMsg(int, Object): 1 opens the picture source popup, -1 asks to
     * delete the GlActivityImage passed with it.
     */
    public final static int ACTIONO_ADD_PIC = 1;
    public final static int ACTIONO_DELETE_PIC = -1;
    private EditText et_activity_name,et_price,et_location,et_people_limit,et_group_name,et_act_content,et_phoneNum;
    private TextView tv_start_time,tv_end_time;
    /**
     * Holds up to four optional tip fields, filled by index from et_tips_id, so the two arrays
     * must keep the same length and order.
     */
    private EditText[] et_tips = new EditText[4];
    private int[] et_tips_id = new int[]{R.id.et_tip1,R.id.et_tip2,R.id.et_tip3,R.id.et_tip4};
    private MyGridView gv_act_pic;
    private Adapter_GridView_Edit_Act_Pic adapter_gridView_edit_act_pic;
    /**
     * The one model every handler reads and writes. In edit mode CallLiteHttpGetActivity replaces
     * it with the server copy, so anything stored in it before that response arrives is lost.
     */
    private GlActivity glActivity = new GlActivity();
    private GeoCoder mSearch;
    private PoiSearch poiSearch;
    /**
     * Keeps at least one integer digit and exactly two decimals, for example 5 becomes "5.00" and
     * 3.14159 becomes "3.14".
     */
    DecimalFormat df = new DecimalFormat("#####0.00");
    /**
     * Created lazily on the first add picture request and reused afterwards; both photo results
     * dismiss it.
     */
    private SelectPicPopupWindow menuWindow ;//自定义的弹出框类


    /**
     * Builds the views and mode first, then creates the search objects whose listeners the
     * location click relies on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_new_act);
        initView();
        initGeo();
    }

    /**
     * Binds the form views and picks the mode. With intent extras the activity is fetched and the
     * grid adapter is built only when that response arrives; without extras an empty glActivity
     * backs the grid at once.
     */
    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("发布新活动");
        et_activity_name = (EditText)findViewById(R.id.et_activity_name);
        tv_start_time = (TextView)findViewById(R.id.tv_start_time);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        et_location = (EditText)findViewById(R.id.et_location);
        et_price = (EditText)findViewById(R.id.et_price);
        et_people_limit = (EditText)findViewById(R.id.et_people_limit);
        et_act_content = (EditText)findViewById(R.id.et_act_content);
        gv_act_pic = (MyGridView)findViewById(R.id.gv_act_pic);
         et_phoneNum= (EditText)findViewById(R.id.et_phoneNum);
         et_group_name= (EditText)findViewById(R.id.et_group_name);
        for (int i=0;i<et_tips.length;i++){
            et_tips[i]=(EditText)findViewById(et_tips_id[i]);
        }
        if (getIntent().getExtras()!= null) {
            // A missing "ActivityId" extra falls back to -1000, which is still sent, as the string
            // "-1000", in the request header.
            CallLiteHttpGetActivity(getIntent().getExtras().getInt("ActivityId",-1000)+"");
        }else{
            adapter_gridView_edit_act_pic = new Adapter_GridView_Edit_Act_Pic(getApplicationContext(), glActivity.getImages(),this);
            gv_act_pic.setAdapter(adapter_gridView_edit_act_pic);
        }

        ((RelativeLayout)findViewById(R.id.rl_act_start_time)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_act_end_time)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_act_location)).setOnClickListener(this);
        ((Button)findViewById(R.id.bt_confirm)).setOnClickListener(this);
    }
    /**
     * Registers result listeners on a GeoCoder and a PoiSearch. Either successful result opens
     * MapSelectLocationActivity centred on the found point, with request code 0, so the chosen
     * coordinates come back through onActivityResult.
     */
    private void initGeo() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A null location means the address could not be resolved, so only a toast is
                // shown and no map is opened.
                if (geoCodeResult.getLocation() != null){
                bundle.putDouble("Lat",geoCodeResult.getLocation().latitude);
                bundle.putDouble("Lng",geoCodeResult.getLocation().longitude);
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(),MapSelectLocationActivity.class);
                startActivityForResult(intent,REQUEST_CODE_SELECT_LOCATION);
                }else {
                    Toast.makeText(getApplicationContext(),"地址无法解析",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the first POI of the result is used; a null or empty list gives the same
                // failure toast as the geocoder.
                if (poiResult.getAllPoi()!= null && poiResult.getAllPoi().size() !=0){
                    bundle.putDouble("Lat",poiResult.getAllPoi().get(0).location.latitude);
                    bundle.putDouble("Lng",poiResult.getAllPoi().get(0).location.longitude);
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(),MapSelectLocationActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_SELECT_LOCATION);
                }else {
                    Toast.makeText(getApplicationContext(),"地址无法解析",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Shared by the two time cases; the camera and gallery cases replace the intent with their
        // own.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.bt_confirm:{
                // Every required text must be non-empty and both times must be set. A price of "."
                // alone is rejected here because Double.parseDouble(".") would throw further down.
                if (glActivity.getActivityStartTime().equals("")|| glActivity.getActivityStopTime().equals("")|| TextUtils.isEmpty(et_activity_name.getText()) ||TextUtils.isEmpty(et_location.getText())||
                        TextUtils.isEmpty(et_price.getText()) || et_price.getText().toString().equals(".") || TextUtils.isEmpty(et_phoneNum.getText()) || TextUtils.isEmpty(et_people_limit.getText())||
                        TextUtils.isEmpty(et_group_name.getText()) ||  TextUtils.isEmpty(et_act_content.getText())){
                    Toast.makeText(getApplicationContext(),"信息填写不完整",Toast.LENGTH_SHORT).show();
                }else if(glActivity.getActivityLat()==0 || glActivity.getActivityLng()==0){
                    Toast.makeText(getApplicationContext(),"请点击地址边的→进行二次确认",Toast.LENGTH_SHORT).show();
                }else if(glActivity.getImages().size()==0){
                    Toast.makeText(getApplicationContext(),"还没上传图片哦！",Toast.LENGTH_SHORT).show();
                }else if(Integer.parseInt(et_people_limit.getText().toString()) < glActivity.getCurrentNum()){
                    Toast.makeText(getApplicationContext(),"活动人数小于当前已参与人数！",Toast.LENGTH_SHORT).show();
                }else{
                    glActivity.setActivityName(et_activity_name.getText().toString());
                    glActivity.setActivityAddress(et_location.getText().toString());
                    // Rounds the typed price to two decimals before storing it: "3.14159" is
                    // formatted to "3.14" and parsed back as 3.14.
                    glActivity.setActivityPrice(Double.parseDouble(df.format(Double.parseDouble(et_price.getText().toString()))));
                    glActivity.setActivityGroupName(et_group_name.getText().toString());
                    glActivity.setActivityContact(et_phoneNum.getText().toString());
                    glActivity.setLimitNum(Integer.parseInt(et_people_limit.getText().toString()));
                    glActivity.setActivityContent(et_act_content.getText().toString());
                    // Empty tip fields are skipped, so tips "A", "", "B", "" are stored as the
                    // two-element list [A, B]. CallLiteHttpGetActivity parses the same string back
                    // into a List<String>.
                    List<String> tips = new ArrayList<String>();
                    for (int i=0;i<et_tips.length;i++){
                        if (!et_tips[i].getText().toString().equals(""))
                        tips.add(et_tips[i].getText().toString());
                    }
                    glActivity.setActivityTip(GsonUtils.entities2JsonString(tips));
                    // The first image is marked as the cover image
                    glActivity.getImages().get(0).setImageProperty((short)1);
                    // Both new and edited activities go through the same revise request.
                    CallLiteHttpReviseActivity(glActivity);
                }
            }break;
        case R.id.rl_act_start_time:{
            intent.setClass(getApplicationContext(),SetActTimeActivity.class);
            // Type 1 marks the start time and 2 the end time. The stored value is passed along as
            // the picker's current date.
            bundle.putInt("Type",1);
            bundle.putString("Date",glActivity.getActivityStartTime());
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_CODE_SELECT_START_TIME);
        }break;
        case R.id.rl_act_end_time:{
            intent.setClass(getApplicationContext(),SetActTimeActivity.class);
            bundle.putInt("Type",2);
            bundle.putString("Date",glActivity.getActivityStopTime());
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_CODE_SELECT_END_TIME);
        }break;
        case R.id.rl_act_location:{
            // Searches near the device's current location for the text typed in the address field
            // and asks for page 0, the first page; onGetPoiResult then takes the first hit.
            PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
            poiNearbySearchOption.location(new LatLng(BDLocationService.getBdLocation().getLatitude(),BDLocationService.getBdLocation().getLongitude()));
            poiNearbySearchOption.keyword(et_location.getText().toString());
            poiNearbySearchOption.radius(1000000000);
            poiNearbySearchOption.pageNum(0);
            poiSearch.searchNearby(poiNearbySearchOption);
        }break;
        // Opens the picture source popup anchored at the bottom of rl_pop_bottom; the same popup
        // is shown by sendMsg for ACTIONO_ADD_PIC.
        case R.id.iv_add_act_pic:{
            if (menuWindow == null){
                menuWindow= new SelectPicPopupWindow(this, this);
            }
            //显示窗口
            menuWindow.showAtLocation((View) this.findViewById(R.id.rl_pop_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        }break;
        case R.id.bt_take_photo:{
            try {
                // No output file is supplied, so the camera returns a small Bitmap in the "data"
                // extra, which onActivityResult reads.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,REQUEST_CODE_TAKE_PHOTO);
            }catch (Exception e){
                e.printStackTrace() ;
            }
        }break;
        case R.id.bt_pick_photo:{
            // Lets the user pick an existing image from external media; the chosen item comes back
            // as a content Uri.
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        }break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case checks for RESULT_OK before reading data, so a cancelled child screen leaves
        // glActivity unchanged.
        switch (requestCode){
            case REQUEST_CODE_SELECT_LOCATION:{
                if (resultCode == RESULT_OK && data!=null) {
                    // These coordinates clear the zero check in the submit validation.
                    glActivity.setActivityLat(data.getExtras().getDouble("Lat",0));
                    glActivity.setActivityLng(data.getExtras().getDouble("Lng",0));
                }
            }break;
            case REQUEST_CODE_SELECT_START_TIME:{
            switch (resultCode)
            {
                case RESULT_OK: {
                    // The label shows the converted time for display, while glActivity keeps the
                    // raw string that is later sent to the server and passed back to the picker.
                    tv_start_time.setText(GsonUtils.timeStampStringConvert(data.getExtras().getString("Date","0000-00-00T00:00:00+08:00")));
                    glActivity.setActivityStartTime(data.getExtras().getString("Date","0000-00-00T00:00:00+08:00"));
                }break;
            }
            }break;
            case REQUEST_CODE_SELECT_END_TIME:{
            switch (resultCode)
            {
                case RESULT_OK: {
                    tv_end_time.setText(GsonUtils.timeStampStringConvert(data.getExtras().getString("Date","0000-00-00T00:00:00+08:00")));
                    glActivity.setActivityStopTime(data.getExtras().getString("Date","0000-00-00T00:00:00+08:00"));
                }break;
            }
            }break;
            case REQUEST_CODE_TAKE_PHOTO:{
                // The popup is closed on every camera return, including cancel, before the result
                // code is looked at.
                if (menuWindow != null) menuWindow.dismiss();
                switch (resultCode) {
                    case RESULT_OK:{
                        // Without EXTRA_OUTPUT the capture result is only the thumbnail Bitmap in
                        // the extras.
                        Bitmap bit = (Bitmap)data.getExtras().get("data");
                        CompressAndUploadImage(bit);
                    }break;
                }
            }break;
            case REQUEST_CODE_PICK_PHOTO:{
                if (menuWindow != null) menuWindow.dismiss();
                switch (resultCode) {
                    case RESULT_OK:{
                            Uri uri = data.getData();
                            ContentResolver cr = this.getContentResolver();
                            // The try-with-resources block closes the stream after decoding; an
                            // IOException while opening or reading shows the upload failure toast.
                            try (InputStream in = cr.openInputStream(uri)) {
                                Bitmap bit = BitmapFactory.decodeStream(in);
                                CompressAndUploadImage(bit);
                            }catch (IOException e){
                                Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                }
            }break;
            default:break;
        }
    }
    /**
     * Opens the progress dialog that the upload listener later dismisses, then compresses off the
     * caller's path. The bitmap is recycled inside the callback, so callers must not use it after
     * passing it here.
     */
    public void CompressAndUploadImage(Bitmap bitmap){
        ProgressDialogUtils.showProgressDialog(this,"图片上传中");
        Utils.getCompressedImage(bitmap, new Utils.imageCompressCallback() {
            @Override
            public void callBack(Object object) {
                bitmap.recycle();
                // The compression callback delivers its result as an Object that is cast to String
                // and sent as the image content.
                CallLiteHttpUploadActivityImage((String)object);
            }
        });
    }
    /**
     * Posts glActivity as the request body to BASE_URL joined with the two path segments. The
     * result code decides the outcome: 200 finishes the screen, 304 shows a failure toast, and any
     * other code only closes the dialog.
     */
    public void CallLiteHttpReviseActivity(GlActivity glActivity){
        ProgressDialogUtils.showProgressDialog(this,"提交中");
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        path.add("reviseActivity");
        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse wsResponse, Response<WsResponse> response) {
                super.onSuccess(wsResponse, response);
                ProgressDialogUtils.dismissProgressDialog();
                switch (wsResponse.getResultcode()){
                    case 200:{
                        Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                        finish();
                    } break;
                    case 304:{
                        Toast.makeText(getApplicationContext(),"提交失败",Toast.LENGTH_SHORT).show();
                    } break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<WsResponse> response) {
                super.onFailure(e, response);
                ProgressDialogUtils.dismissProgressDialog();
                // Only HTTP 401 is acted on, by sending the user to LoginRegisterActivity; other
                // statuses and failures without a status just close the dialog.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401: {
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        break;
                        default:
                        break;
                    }
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),null,glActivity, WsResponse.class,httpListener);

    }
    /**
     * Wraps the compressed image string in an Image and posts it. The server's GlActivityImage is
     * appended to glActivity's image list, which makes the later cover marking and image count
     * checks work.
     */
    public void CallLiteHttpUploadActivityImage(String stringImage){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivityimage");
        path.add("upLoadActivityImage");
        Image image = new Image();
        image.setImage_content(stringImage);
            HttpListener httpListener = new HttpListener<GlActivityImage>() {
                @Override
                public void onSuccess(GlActivityImage glActivityImage, Response<GlActivityImage> response) {
                    super.onSuccess(glActivityImage, response);
                    if (glActivityImage != null){
                        glActivity.getImages().add(glActivityImage);
                        // The adapter is refreshed with the same list object that glActivity
                        // holds, so the grid and the model stay in step.
                        adapter_gridView_edit_act_pic.refreshPic(glActivity.getImages());
                        Toast.makeText(getApplicationContext(),"上传成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                    }
                    // Closes the dialog opened in CompressAndUploadImage on both the null and
                    // non-null paths.
                    ProgressDialogUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(HttpException e, Response<GlActivityImage> response) {
                    super.onFailure(e, response);
                    ProgressDialogUtils.dismissProgressDialog();
                    if (response.getHttpStatus() != null) {
                        switch (response.getHttpStatus().getCode()) {
                            case 401: {
                                Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            break;
                            default:
                            break;
                        }
                    }
                }
            };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),null,image, GlActivityImage.class,httpListener);
    }
    /**
     * Fetches one activity by id, passed as a request header, and fills the form from it. The
     * result replaces the glActivity field wholesale, and the grid adapter is created here for
     * edit mode.
     */
    public void CallLiteHttpGetActivity(String activityId){
            ArrayList<String> path = new ArrayList<>();
            path.add("entities.glactivity");
            path.add("getActivity");
            Map<String,String> Headers = new HashMap<>();
            Headers.put("ActivityId",activityId);
            HttpListener httpListener = new HttpListener<GlActivity>() {
                @Override
                public void onSuccess(GlActivity glActivity_temp, Response<GlActivity> response) {
                    super.onSuccess(glActivity_temp, response);
                    glActivity = glActivity_temp;
                    if (glActivity != null) {
                        et_activity_name.setText(glActivity.getActivityName());
                        tv_start_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime()));
                        tv_end_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()));
                        et_location.setText(glActivity.getActivityAddress());
                        // Reloaded prices are shown with two decimals, for example 20 appears as
                        // "20.00".
                        et_price.setText(df.format(glActivity.getActivityPrice()) + "");
                        et_group_name.setText(glActivity.getActivityGroupName());
                        et_phoneNum.setText(glActivity.getActivityContact());
                        et_people_limit.setText(glActivity.getLimitNum() + "");
                        et_act_content.setText(glActivity.getActivityContent());
                        if (!glActivity.getActivityTip().equals("")){
                            // At most four tips are shown; a stored list of six fills the four
                            // fields with the first four and drops the rest.
                            List<String> tips = GsonUtils.string2Object(glActivity.getActivityTip(), new TypeToken<List<String>>(){});
                            for (int i=0;  i < Math.min(tips.size(),et_tips.length); i++){
                                et_tips[i].setText(tips.get(i));
                            }
                        }
                        adapter_gridView_edit_act_pic = new Adapter_GridView_Edit_Act_Pic(getApplicationContext(), glActivity.getImages(),PublishNewActActivity.this);
                        gv_act_pic.setAdapter(adapter_gridView_edit_act_pic);
                    }else{
                        // A null body still leaves a usable empty model and grid, so the form
                        // behaves as in create mode.
                        glActivity = new GlActivity();
                        adapter_gridView_edit_act_pic = new Adapter_GridView_Edit_Act_Pic(getApplicationContext(), glActivity.getImages(),PublishNewActActivity.this);
                        gv_act_pic.setAdapter(adapter_gridView_edit_act_pic);
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<GlActivity> response) {
                    super.onFailure(e, response);
                    if (response.getHttpStatus() != null) {
                        switch (response.getHttpStatus().getCode()) {
                            case 401: {
                                Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            break;
                            default:
                            break;
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                    }
                }
            };
        // Passes a TypeToken type for the response rather than a class, unlike the two POST calls.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get,LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),Headers,null, new TypeToken< GlActivity >(){}.getType(),httpListener);
    }

    @Override
    public void sendMsg(int msg) {

    }

    /**
     * Receives requests from the picture grid adapter, which was given this activity as its
     * listener.
     */
    @Override
    public void sendMsg(int msg,Object object) {
        switch (msg){
            case ACTIONO_ADD_PIC:
            {
                if (menuWindow == null){
                    menuWindow= new SelectPicPopupWindow(this, this);
                }
                // Hides the soft keyboard of whichever view has focus before the popup is shown at
                // the bottom of the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                menuWindow.showAtLocation((View) this.findViewById(R.id.rl_pop_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
            break;
            case ACTIONO_DELETE_PIC:
            {
                // For the delete message the object must be a GlActivityImage; any other type
                // fails this cast.
                final GlActivityImage glActivityImage = (GlActivityImage)object;
                deletePic(glActivityImage);
            }break;
            default:break;
        }
    }
    /**
     * Asks before removing an image. The "取消" text sits on the positive button and only closes the
     * dialog, while the "确认" text on the negative button performs the removal.
     */
    public void deletePic(final GlActivityImage glActivityImage){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否删除图片？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Removes the image from the local model only and refreshes the grid; no
                        // request is made here, so the change takes effect only when the activity
                        // is next submitted.
                        glActivity.getImages().remove(glActivityImage);
                        adapter_gridView_edit_act_pic.refreshPic(glActivity.getImages());
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
