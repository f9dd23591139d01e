/*
 * Shows the details of one activity, fetched from the REST service by the ActivityId passed in the
 * launching Intent. initView binds the views and click handlers and starts the fetch. The success
 * callback stores the result in glActivity, registers it with the shared group info provider, and
 * fills the cover image, status button, texts, tip and picture lists and distance before revealing
 * the content container. Each click case checks glActivity first and does nothing while it is
 * null, so taps before the fetch returns are ignored. From those clicks the user can join the
 * activity, call its contact, join its chat group, navigate to it or share it.
 */
package com.nornelia.gulu.UI.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Act_Pics;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Act_Tips;
import com.nornelia.gulu.DataHandle.Entities.GlActivity;
import com.nornelia.gulu.DataHandle.Entities.GlActivityImage;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.Distance;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackFragmentActivity;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyView.MyListView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Map.BNPrepareActivity;
import com.nornelia.gulu.UI.Order.PostActOrderActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情页
 */
public class ActDetailActivity extends SlideBackFragmentActivity implements View.OnClickListener{

    private Button bt_join_act;                                                 //参与活动
    private ImageView iv_actImage;                                              //活动图片
    private TextView tv_activity_name;                                          //活动名字
    private TextView tv_current_people;                                         //已参加
    private TextView tv_num_people;                                             //人数上限
    private TextView tv_price;                                                  //价格￥
    private TextView tv_activity_contact;                                       //联系电话
    private TextView tv_activity_address;                                       //活动地点
    private TextView tv_distance;                                               //距离
    private TextView tv_detail_act_name;                                        //详情活动名称
    private TextView tv_detail_act_time;                                        //活动时间
    private TextView tv_act_detail_content;                                     //活动详情
    private MyListView lv_act_tips;                                             //活动小贴士
    private MyListView lv_act_pic;                                              //活动图片

    /**
     * Always two decimals and at least one integer digit, e.g. 99.5 gives "99.50" and 0.456 gives
     * "0.46". Used for both the price and the kilometre distance.
     */
    DecimalFormat df = new DecimalFormat("#####0.00");
    /**
     * Null until the fetch succeeds; every branch of onClick reads it, so it is the only gate
     * between loading and interaction.
     */
    private GlActivity glActivity;
    /**
     * Both adapters are rebuilt from scratch on each successful fetch rather than updated.
     */
    private Adapter_ListView_Act_Tips adapter_listView_act_tips;
    private Adapter_ListView_Act_Pics adapter_listView_act_pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, since every findViewById there depends on
        // it.
        setContentView(R.layout.activity_act_detail);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);

        super.setTitle("活动详情");

        bt_join_act = (Button) findViewById(R.id.bt_join_act);
        iv_actImage = (ImageView) findViewById(R.id.iv_actImage);
        tv_activity_name = (TextView) findViewById(R.id.tv_activity_name);
        tv_current_people = (TextView) findViewById(R.id.tv_current_people);
        tv_num_people = (TextView) findViewById(R.id.tv_num_people);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_activity_contact = (TextView) findViewById(R.id.tv_activity_contact);
        tv_activity_address = (TextView) findViewById(R.id.tv_activity_address);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_detail_act_name = (TextView) findViewById(R.id.tv_detail_act_name);
        tv_detail_act_time = (TextView) findViewById(R.id.tv_detail_act_time);
        tv_act_detail_content = (TextView) findViewById(R.id.tv_act_detail_content);
        lv_act_tips = (MyListView) findViewById(R.id.lv_act_tips);
        lv_act_pic = (MyListView) findViewById(R.id.lv_act_pic);


        bt_join_act.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_shop_contact)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_join_shop_group)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_shop_location)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_share)).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        // Without extras no request is sent, so glActivity stays null and every click handler
        // stays inert.
        if (extras != null) {
            // A missing key defaults to 0, which is still sent; concatenating with an empty string
            // turns the int into the header text, e.g. 42 becomes "42".
            CallLiteHttpGetActivity(extras.getInt("ActivityId", 0)+"");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One Intent and Bundle are built per click and filled only by the case that runs.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bt_join_act:
                // Only status 1, the one the fetch labels as open for joining, lets the button
                // act; every other status is ignored without a message.
                if ((glActivity != null) && (glActivity.getActivityStatus() == 1)) {
                    // Strictly less than the limit: with a limit of 20, a current count of 19
                    // proceeds and 20 shows the full toast.
                    if (glActivity.getCurrentNum() < glActivity.getLimitNum()) {
                        // A saved user goes straight to the order page with the activity id and
                        // price; otherwise the login page opens instead.
                        if (SharedPreferencesUtils.isUserSaved(getApplicationContext())) {
                            bundle.putInt("ActivityId", glActivity.getActivityId());
                            bundle.putDouble("ActivityPrice", glActivity.getActivityPrice());
                            intent.putExtras(bundle);
                            intent.setClass(getApplicationContext(), PostActOrderActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(getApplicationContext(), LoginRegisterActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "活动参与人数已经满", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ll_shop_contact:
                //打电话
                if (glActivity != null) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + glActivity.getActivityContact()));
                    startActivity(intent);
                }
                break;
            case R.id.rl_join_shop_group:
                //加入群聊
                if (glActivity != null) {
                    // A null or empty group id means the activity has no chat group yet, so the
                    // user is told so instead of a request being sent.
                    if ((glActivity.getActivityGroupId() != null) && (!glActivity.getActivityGroupId().equals(""))) {
                        CallLiteHttpJoinGroup(glActivity.getActivityGroupId());
                    }else {
                        Toast.makeText(getApplicationContext(), "尚未建群", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_shop_location:
                if (glActivity != null) {
                    // The navigation page reads these three keys as the destination coordinates
                    // and its display name.
                    bundle.putDouble("Lat", glActivity.getActivityLat());
                    bundle.putDouble("Lng", glActivity.getActivityLng());
                    bundle.putString("DesName", glActivity.getActivityAddress());
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), BNPrepareActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_share:
                if (glActivity != null) {
                    // Runs only after the user picks a platform on the share board; it builds the
                    // real share for that platform.
                    ShareBoardlistener shareBoardlistener = new ShareBoardlistener(){
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            // Stays null when no image has property 1, in which case the share
                            // carries no image.
                            UMImage umImage = null;
                            // Picks the first image whose property is 1, the same cover rule the
                            // fetch uses for the header image.
                            for (int i = 0; i < glActivity.getImages().size(); i++) {
                                if (glActivity.getImages().get(i).getImageProperty() == 1) {
                                    umImage = new UMImage(ActDetailActivity.this, UrlStore.PIC_URL+glActivity.getImages().get(i).getImageUrl());
                                    break;
                                }
                            }
                            // Each callback just reports success, failure or cancellation for the
                            // chosen platform in a toast.
                            new ShareAction(ActDetailActivity.this)
                                    .setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA platform) {
                                            Toast.makeText(ActDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                        }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {
                                        Toast.makeText(ActDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                        Toast.makeText(ActDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                                    }
                                    }).withText(glActivity.getActivityName())
                                    .withTitle(glActivity.getActivityName())
                                    .withMedia(umImage)
                                    .withTargetUrl("http://www.baidu.com")
                                    .share();

                        }
                    };

                    // Opens the board limited to the platforms in displaylist; the chosen platform
                    // is handed to shareBoardlistener rather than shared from here.
                    new ShareAction(this)
                            .setDisplayList(displaylist)
                            .withText(glActivity.getActivityName())
                            .withTitle(glActivity.getActivityName())
                            .withTargetUrl("http://www.baidu.com")
                            .setShareboardclickCallback(shareBoardlistener)
                            .open();
                }
                break;
        }
    }

    /**
     * Although declared after onClick, this field is initialized when the activity object is
     * constructed, so it is ready before any click.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,


    };

    /**
     * 获取活动详情
     */
    public void CallLiteHttpGetActivity(String activityId) {
        // CombineURL joins these segments onto BASE_URL; the id itself travels as a request
        // header, not in the path.
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glactivity");
        path.add("getActivity");
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("ActivityId", activityId);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                // The service already parsed the body into GlActivity using the type token passed
                // below; a null result takes the not-found branch.
                glActivity = (GlActivity) o;
                if (glActivity != null) {
                    // Makes this activity known to the shared group info provider, which is
                    // created or refreshed by getInstance.
                    GroupInfoInstance.getInstance(getApplicationContext()).appendByActivityInstance(glActivity);

                    //根据是否查询到的活动图片进行显示
                    for (int i = 0; i < glActivity.getImages().size(); i++) {
                        // Property 1 marks the cover; the loop stops at the first match, and with
                        // no match the image view keeps its layout content.
                        if (glActivity.getImages().get(i).getImageProperty() == 1) {
                            ImageAware imageAware = new ImageViewAware(iv_actImage, false);
                            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl(),
                                    imageAware, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher,
                                            R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                            break;
                        }
                    }

                    // Only status 1 gets the active background, matching the join check in
                    // onClick; a status outside -1 to 3 leaves the button as laid out.
                    switch (glActivity.getActivityStatus()) {
                        case -1:
                            bt_join_act.setText("已关闭");
                            bt_join_act.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            break;
                        case 0:
                            bt_join_act.setText("审核中");
                            bt_join_act.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            break;
                        case 1:
                            bt_join_act.setText("马上参加");
                            bt_join_act.setBackgroundResource(R.drawable.yuanjiao_button);
                            break;
                        case 2:
                            bt_join_act.setText("进行中");
                            bt_join_act.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            break;
                        case 3:
                            bt_join_act.setText("已结束");
                            bt_join_act.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            break;
                    }

                    tv_activity_name.setText(glActivity.getActivityName());
                    tv_current_people.setText("已参加"+glActivity.getCurrentNum());
                    tv_num_people.setText("人数上限"+glActivity.getLimitNum());
                    // The price goes through df, so 15 is shown as "￥15.00".
                    tv_price.setText("￥"+df.format(glActivity.getActivityPrice()));
                    tv_activity_contact.setText(glActivity.getActivityContact());
                    tv_activity_address.setText(glActivity.getActivityAddress());
                    tv_detail_act_name.setText(glActivity.getActivityName());
                    // Start and stop times are converted separately and joined with a dash into
                    // one range.
                    tv_detail_act_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime())
                            +" - "+GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()));
                    tv_act_detail_content.setText(glActivity.getActivityContent());


                    // The tips arrive as a JSON string array in a single field and are parsed into
                    // a List of strings for the adapter.
                    adapter_listView_act_tips = new Adapter_ListView_Act_Tips(getApplicationContext(),
                            GsonUtils.string2Object(glActivity.getActivityTip(), new TypeToken<List<String>>(){}));
                    lv_act_tips.setAdapter(adapter_listView_act_tips);

                    adapter_listView_act_pics = new Adapter_ListView_Act_Pics(getApplicationContext(), glActivity.getImages());
                    lv_act_pic.setAdapter(adapter_listView_act_pics);

                    // The distance is shown only when a location fix exists; without one
                    // tv_distance is left as laid out. Both points are passed longitude first.
                    if (BDLocationService.getBdLocation() != null) {
                        glActivity.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(),
                                glActivity.getActivityLng(), glActivity.getActivityLat()));
                        // The value is treated as metres: 856.7 is truncated to "856m", while
                        // 2345.6 becomes 2.3456 and is shown as "2.35km".
                        if (glActivity.getActualDistance() < 1000) {
                            tv_distance.setText((int) (glActivity.getActualDistance()) + "m");
                        } else {
                            tv_distance.setText(df.format(glActivity.getActualDistance()/1000)+"km");
                        }
                    }

                    // The content container is revealed only after all fields are filled, so a
                    // partly filled page is not shown.
                    showView(R.id.rl_show, true);
                } else {
                    // With no activity returned the page hides its content, tells the user it is
                    // missing or deleted, and closes.
                    showView(R.id.rl_show, false);
                    Toast.makeText(getApplicationContext(), "活动不存在或已被删除", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // With an HTTP status only 401 is handled, by a timeout toast and the login page;
                // other codes show nothing. Without a status the server error toast is shown.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent Login_intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            Login_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Login_intent);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // A GET with the id header and no extra parameters; the response is parsed straight into
        // GlActivity for onSuccess.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                Headers, null, new TypeToken<GlActivity>(){}.getType(), httpListener);
    }

    /**
     * 加入群聊
     */
    public void CallLiteHttpJoinGroup(final String GroupId) {
        // GroupId is final so the listener can use it to open the conversation after a successful
        // join.
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glgrouprelation");
        path.add("joinGroup");
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("GroupId", GroupId);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse wsResponse = (WsResponse) o;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The outcome comes from the result code in the response body, not the HTTP
                // status: 200 shows the server message and opens the group conversation, 304, 401
                // and 404 only show the message, and any other code does nothing.
                switch (wsResponse.getResultcode()) {
                    case 200:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        // Opens the group chat in the chat library using the joined group id, with
                        // an empty title.
                        RongIM.getInstance().startConversation(ActDetailActivity.this, Conversation.ConversationType.GROUP, GroupId, "");
                        break;
                    case 304:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                    case 404:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                    // Every transport failure gets the same server error toast, whatever the
                    // status.
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // A POST with only the GroupId header; the body is parsed as WsResponse, which onSuccess
        // casts back.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                Headers, null, WsResponse.class, httpListener);
    }
}
