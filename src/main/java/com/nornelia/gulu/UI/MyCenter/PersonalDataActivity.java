/*
 * Shows the signed-in user's profile and lets the user edit it or change the head image. Each time
 * the screen resumes, it checks for a saved user, fetches the profile with a GET, and fills the
 * text views and the round image; with no saved user it closes. Taps on the field rows open other
 * screens, passing the phone number or the fetched user as JSON, so those rows do nothing until
 * the first fetch has filled glUser. A head image is taken with the camera or picked from the
 * gallery and comes back through onActivityResult. It is then compressed to a string and POSTed;
 * on success the new image name is saved to shared preferences and the local bitmap is shown. A
 * 401 on either request opens the login screen.
 */
package com.nornelia.gulu.UI.MyCenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.Image;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.ProgressDialogUtils;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.CircleImageView.CircleImageView;
import com.nornelia.gulu.MyView.SelectPicPopupWindow;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.ForgetPswActivity;
import com.nornelia.gulu.UI.LoginRegister.UnbindPhoneActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PersonalDataActivity extends SlideBackActivity implements View.OnClickListener {
    private SelectPicPopupWindow menuWindow;    //下方弹出图片上传选择框
    /**
     * Kept from onActivityResult until the upload callback, where a 200 result shows this bitmap
     * directly instead of downloading the new head image again.
     */
    private Bitmap head_bitmap;
    private TextView tv_nick_name;
    private TextView tv_phone_number;
    private TextView tv_real_name;
    private TextView tv_birth_day;
    private TextView tv_sex;
    private CircleImageView iv_userImage;   //圆形头像ImageView
    /**
     * Null until CallLiteHttpGetUserData succeeds; each of the six field rows checks it first, so
     * taps made before the fetch completes are ignored.
     */
    private GlUser glUser;

    //使用照相机拍照获取图片
    public static final int REQUEST_CODE_TAKE_PHOTO = 3;
    //使用相册中的图片
    public static final int REQUEST_CODE_PICK_PHOTO = 4;

    /**
     * Only builds the views; profile data is loaded in onResume, which runs after onCreate, so the
     * first fetch happens there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        initView();
    }

    /**
     * Sets up the title bar through the SlideBackActivity base and registers this activity as
     * click listener for every row and the log-out button. It also keeps the display views in
     * fields so the fetch callback can fill them. It must run after setContentView, because
     * findViewById searches the inflated layout.
     */
    public void initView() {
        super.setStatusBar();   //使StatusBar着色成功
        super.setBackIconEnable(true);  //设置返回键可用
        super.setTitle("个人资料");

        Button bt_log_out = (Button) findViewById(R.id.bt_log_out);
        bt_log_out.setOnClickListener(this);

        RelativeLayout rl_user_image = (RelativeLayout) findViewById(R.id.rl_user_image);
        rl_user_image.setOnClickListener(this);

        RelativeLayout rl_nick_name = (RelativeLayout) findViewById(R.id.rl_nick_name);
        rl_nick_name.setOnClickListener(this);

        RelativeLayout rl_pass_word = (RelativeLayout) findViewById(R.id.rl_pass_word);
        rl_pass_word.setOnClickListener(this);

        RelativeLayout rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
        rl_phone_number.setOnClickListener(this);

        RelativeLayout rl_real_name = (RelativeLayout) findViewById(R.id.rl_real_name);
        rl_real_name.setOnClickListener(this);

        RelativeLayout rl_birth_day = (RelativeLayout) findViewById(R.id.rl_birth_day);
        rl_birth_day.setOnClickListener(this);

        RelativeLayout rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(this);

        iv_userImage = (CircleImageView) findViewById(R.id.iv_userImage);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        tv_birth_day = (TextView) findViewById(R.id.tv_birth_day);
        tv_sex = (TextView) findViewById(R.id.tv_sex);


    }

    /**
     * Single handler for the rows, the log-out button and the two buttons of the picture popup; a
     * fresh Intent and Bundle are made per click and used only by the branch that needs them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            //用户头像
            case R.id.rl_user_image:    //点击为用户换头像
                //创建“换头像”的ActionSheet
                if (menuWindow == null)
                    menuWindow = new SelectPicPopupWindow(PersonalDataActivity.this, PersonalDataActivity.this);
                //显示底部弹出框
                menuWindow.showAtLocation((View) findViewById(R.id.rl_pop_bottom),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            //昵称
            case R.id.rl_nick_name:
                // The four edit rows share EditPersonalDataActivity: Type picks the field (1 nick
                // name, 2 real name, 3 birthday, 4 gender), and UserData carries the whole user as
                // a JSON string built by GsonUtils.
                if (glUser != null) {
                    intent.setClass(getApplicationContext(), EditPersonalDataActivity.class);
                    bundle.putInt("Type", 1);
                    bundle.putString("UserData", GsonUtils.entities2JsonString(glUser));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            //密码
            case R.id.rl_pass_word:
                // The password and phone rows pass only the phone number, to the password reset
                // and phone unbind screens respectively.
                if (glUser != null) {
                    bundle.putString("PhoneNumber", glUser.getPhoneNumber());
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), ForgetPswActivity.class);
                    startActivity(intent);
                }
                break;
            //电话号码
            case R.id.rl_phone_number:
                if (glUser != null) {
                    bundle.putString("PhoneNumber", glUser.getPhoneNumber());
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), UnbindPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            //真实姓名
            case R.id.rl_real_name:
                if (glUser != null) {
                    intent.setClass(getApplicationContext(), EditPersonalDataActivity.class);
                    bundle.putInt("Type", 2);
                    bundle.putString("UserData", GsonUtils.entities2JsonString(glUser));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            //生日
            case R.id.rl_birth_day:
                if (glUser != null) {
                    intent.setClass(getApplicationContext(), EditPersonalDataActivity.class);
                    bundle.putInt("Type", 3);
                    bundle.putString("UserData", GsonUtils.entities2JsonString(glUser));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            //性别
            case R.id.rl_sex:
                if (glUser != null) {
                    intent.setClass(getApplicationContext(), EditPersonalDataActivity.class);
                    bundle.putInt("Type", 4);
                    bundle.putString("UserData", GsonUtils.entities2JsonString(glUser));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            //退出登录
            case R.id.bt_log_out:
                // Only opens the login screen; no saved login data is touched in this method.
                intent.setClass(getApplicationContext(), LoginRegisterActivity.class);
                startActivity(intent);
                break;
            //选择头像控件：拍照上传图片
            case R.id.bt_take_photo:
                // startActivityForResult throws ActivityNotFoundException when no app handles the
                // camera action; the catch keeps the tap from crashing the app.
                try {
                    //调用照相机拍照
                    Intent takepictureintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takepictureintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takepictureintent, REQUEST_CODE_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //选择头像控件：本地相册选择图片上传
            case R.id.bt_pick_photo:
                //调用本地相册选取照片
                Intent selectintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery picker returns a content URI in the result data, which
                // onActivityResult reads under request code 4.
                startActivityForResult(selectintent, REQUEST_CODE_PICK_PHOTO);
                break;
            default:
                break;
        }
    }

    /*
    * 处理拍照或相册选图的返回结果，取得图片后压缩并上传为头像
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches hide the popup before checking resultCode, so a cancelled camera or
        // gallery run still closes it; only RESULT_OK goes on to read data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照修改头像
            case REQUEST_CODE_TAKE_PHOTO:
                if (menuWindow != null) menuWindow.dismiss();   //要把menuWindow隐藏，在for Result 中
                if (resultCode == RESULT_OK) {
                    // With no EXTRA_OUTPUT set on the camera intent, the camera app returns only a
                    // small thumbnail Bitmap under the "data" extra, and that thumbnail is what
                    // gets compressed and uploaded.
                    Bundle extras = data.getExtras();
                    head_bitmap = (Bitmap) extras.get("data");//获取传来的bitmap
                    //压缩并上传照片
                    CompressAndUploadImage(head_bitmap);
                }
                break;
            //选取照片修改头像
            case REQUEST_CODE_PICK_PHOTO:
                if (menuWindow != null) menuWindow.dismiss();   //要把menuWindow隐藏，在for Result 中
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // Try-with-resources closes the content resolver's stream after decoding; if
                    // opening or reading the URI throws IOException, a failure toast is shown and
                    // nothing is uploaded.
                    try (InputStream in = cr.openInputStream(uri)) {
                        head_bitmap = BitmapFactory.decodeStream(in);
                        //压缩并上传照片
                        CompressAndUploadImage(head_bitmap);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
    * 1 压缩照片
    * 2 上传照片
    * */
    public void CompressAndUploadImage(Bitmap bitmap) {
        // Shows the progress dialog, then lets Utils.getCompressedImage produce the image as a
        // String handed to its callback, which passes it straight to the upload call. The bitmap
        // is not recycled here because the upload's success path displays head_bitmap.
        ProgressDialogUtils.showProgressDialog(PersonalDataActivity.this, "图片上传中");
        Utils.getCompressedImage(bitmap, new Utils.imageCompressCallback() {
            @Override
            public void callBack(Object object) {
                //原图在上传成功后仍要显示，不能在此回收
                //LiteHttp网络框架上传并显示图片
                CallLiteHttpUploadUserImage((String) object);
            }
        });
    }

    /*
    * 1 网络服务 请求Urlpath
    * 2 网络服务 请求Entity
    * 3 网络服务 回调，按照WsResponse中ResultCode进行响应
    * 4 服务器返回ResultCode==200，保存头像并显示刚上传的图片
    * 5 请求失败且返回401，显示登录界面
    * */
    public void CallLiteHttpUploadUserImage(String stringImage) {
        // POSTs an Image entity holding the compressed string to BASE_URL combined with the path
        // segments entities.gluser and upLoadUserHeadImage, and parses the reply as WsResponse.
        // The progress dialog is closed in both onSuccess and onFailure.
        ProgressDialogUtils.showProgressDialog(PersonalDataActivity.this, "图片上传中");
        //1 网络服务 请求Urlpath
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("upLoadUserHeadImage");
        //2 网络服务 请求Entity
        Image image = new Image();
        image.setImage_content(stringImage);
        //3 网络服务 回调
        HttpListener<WsResponse> httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse o, Response response) {
                super.onSuccess(o, response);
                //服务器返回ResultCode
                switch (o.getResultcode()) {
                    //4 修改头像成功:保存sharepreference，显示刚上传的图片
                    case 200:
                        //4.1 保存sharepreference
                        SharedPreferencesUtils.setUserImageToShared(getApplicationContext(), o.getHeadImage());
                        //4.2 显示刚上传的图片
                        iv_userImage.setImageBitmap(head_bitmap);
                        break;
                    //修改头像失败
                    case 304:
                        Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                ProgressDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                ProgressDialogUtils.dismissProgressDialog();
                // The HTTP status is checked for null before its code is read; only 401 is
                // handled, and any other failure just leaves the dialog closed.
                if (response.getHttpStatus() != null) {
                    //5 服务器返回401，显示登录界面
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Post, LiteHttpRestfulWebService.
                        CombineURL(UrlStore.BASE_URL,
                                path), null, image, WsResponse.class, httpListener);
    }

    /*
    * 1 网络服务 请求Urlpath
    * 2 网络服务 回调，返回GlUser
    * 3 gluser赋值，显示用户资料
    * 4 请求失败且返回401，显示登录界面
    * */
    public void CallLiteHttpGetUserData() {
        //1 网络服务 请求Urlpath
        ArrayList<String> path = new ArrayList<>();
        // Uses the same path scheme as the upload with the segment getUserData, sent as a GET with
        // no entity; the reply is parsed straight into a GlUser.
        path.add("entities.gluser");
        path.add("getUserData");
        //2 网络服务 回调
        HttpListener<GlUser> httpListener = new HttpListener<GlUser>() {
            @Override
            public void onSuccess(GlUser o, Response response) {
                super.onSuccess(o, response);
                // glUser is replaced on every success, even with null, so the row clicks always
                // use the latest fetch.
                glUser = o;
                //3 gluser赋值，显示用户资料
                if (glUser != null) {
                    // The view's tag holds the head image name last loaded, and the image is
                    // reloaded only when the tag is empty or the name has changed. For example,
                    // with tag "a.jpg" and server "a.jpg" nothing loads; with server "b.jpg" the
                    // image loads and the tag becomes "b.jpg".
                    if (iv_userImage.getTag() == null ||
                            !iv_userImage.getTag().toString().equals(glUser.getHeadImage())) {
                        ImageLoader.getInstance().displayImage(
                                UrlStore.PIC_URL + glUser.getHeadImage(), iv_userImage,
                                UIL_Options.getDisplayImageOptions(R.drawable.pc_image_, R.drawable.pc_image_));
                        iv_userImage.setTag(glUser.getHeadImage());
                    }
                    tv_nick_name.setText(glUser.getNickName());
                    tv_phone_number.setText(glUser.getPhoneNumber());
                    tv_real_name.setText(glUser.getRealName());
                    // The birthday goes through GsonUtils.dateStringConvert before display.
                    tv_birth_day.setText(GsonUtils.dateStringConvert(glUser.getBirthDay()));
                    // Gender 0 shows male and 1 shows female; any other value leaves tv_sex with
                    // whatever text it already had.
                    switch (glUser.getGender()) {
                        case 0:
                            tv_sex.setText("男");
                            break;
                        case 1:
                            tv_sex.setText("女");
                            break;
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Same 401 handling as the upload; no progress dialog is opened for this fetch, so
                // none is closed here.
                if (response.getHttpStatus() != null) {
                    //4 服务器返回401，显示登录界面
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Get, LiteHttpRestfulWebService.
                        CombineURL(UrlStore.BASE_URL,
                                path), null, null, GlUser.class, httpListener);
    }

    /**
     * onStart, onRestart, onPause, onStop and onDestroy add nothing beyond the base class; all
     * per-visit work is done in onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return to this screen, so the profile is fetched again
        // each time, for instance after an edit screen closes. With no saved user the screen
        // finishes instead of fetching.
        super.onResume();
        //显示用户资料之前，要判断已经登录
        if (SharedPreferencesUtils.isUserSaved(getApplicationContext()))
            CallLiteHttpGetUserData();//获取用户资料
        else
            PersonalDataActivity.this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
