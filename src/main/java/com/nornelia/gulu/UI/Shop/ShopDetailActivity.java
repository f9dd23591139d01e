/*
 * Shows one venue's details after fetching it by the "ShopId" extra, and offers calling,
 * navigation, joining its chat group, sharing, and more fields and comments. initView binds the
 * views and sends the GET request. Only the success callback fills glShop and creates the three
 * list adapters, so every click handler that reads glShop or an adapter depends on that response
 * having arrived. The field and comment adapters get this activity as their InteractionListener
 * and report back through the two sendMsg overloads. Joining a group is a separate POST that opens
 * a group conversation when the server answers 200.
 */
package com.nornelia.gulu.UI.Shop;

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
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Comment;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Field;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Shop_Tip_Group;
import com.nornelia.gulu.DataHandle.Entities.GlShop;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.Distance;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyView.MyListView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.UI.Comment.CommentListActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Map.BNPrepareActivity;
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

public class ShopDetailActivity extends SlideBackActivity implements View.OnClickListener,
        InteractionListener {

    /**
     * Copied from the extra in initView and passed to the field and comment adapters; it stays 0
     * when the activity starts without extras.
     */
    private int shopId;
    private ImageView iv_shopImage;
    private TextView tv_shop_name;
    private TextView tv_shop_contact;
    private TextView tv_shop_address;
    private TextView tv_distance;
    private TextView tv_comment_label;
    private MyListView lv_field;
    private MyListView lv_shop_tips;
    private MyListView lv_comment;
    /**
     * Resource ids of the five rating stars, index-aligned with iv_star.
     */
    private int id_star[] = {R.id.iv_star1,R.id.iv_star2,R.id.iv_star3,R.id.iv_star4,R.id.iv_star5};
    private ImageView[] iv_star = new ImageView[5];
    private GlShop glShop;
    private Adapter_ListView_Field adapter_listView_field;
    private Adapter_ListView_Comment adapter_listView_comment;
    private Adapter_ListView_Shop_Tip_Group adapter_listView_shop_tip_group;
    /**
     * Tip groups parsed from the shop's JSON tip string: each key is a group title, and its list
     * holds the entries shown under it.
     */
    private Map<String,List<String>> shopTips;
    /**
     * Formats kilometre distances with one decimal place and at least one integer digit, e.g. 2.36
     * becomes "2.4".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");
    private  UMShareListener umShareListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initView();
    }

    public void initView() {

        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("场馆详情");

        iv_shopImage = (ImageView)findViewById(R.id.iv_shopImage);
        tv_shop_name = (TextView)findViewById(R.id.tv_shop_name);
        tv_shop_contact = (TextView)findViewById(R.id.tv_shop_contact);
        tv_shop_address = (TextView)findViewById(R.id.tv_shop_address);
        tv_distance = (TextView)findViewById(R.id.tv_distance);
        tv_comment_label = (TextView)findViewById(R.id.tv_comment_label);
        for (int i = 0;i < id_star.length;i ++){
            iv_star[i] = (ImageView)findViewById(id_star[i]);
        }
        ((LinearLayout)findViewById(R.id.ll_shop_contact)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_join_shop_group)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_shop_location)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_share)).setOnClickListener(this);

        // With no extras no request is sent, so glShop stays null and the null-guarded click
        // branches do nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            shopId = bundle.getInt("ShopId",0);
            // The id is read from the bundle again rather than taken from shopId; both hold the
            // same value.
            CallLiteHttpGetShop(bundle.getInt("ShopId",0)+"");
        }

        lv_field = (MyListView)findViewById(R.id.lv_field);
        lv_shop_tips = (MyListView)findViewById(R.id.lv_shop_tips);
        lv_comment = (MyListView)findViewById(R.id.lv_comment);
        ((Button)findViewById(R.id.bt_more_field)).setOnClickListener(this);
        ((Button)findViewById(R.id.bt_more_comment)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. intent and bundle are new for each click and are
        // only filled by a branch that starts an activity.
        super.onClick(v);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.ll_shop_contact:
                if (glShop != null){
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android needs the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + glShop.getShopPhone()));
                    startActivity(intent);
                }
                break;
            case R.id.rl_join_shop_group:
                if (glShop != null){
                    // A null or empty group id both mean the venue has no group yet; this shows a
                    // toast instead of sending a request.
                    if (glShop.getShopGroupId() != null && !glShop.getShopGroupId().equals(""))
                        CallLiteHttpJoinGroup(glShop.getShopGroupId());
                    else
                        Toast.makeText(getApplicationContext(),"尚未建群",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_shop_location:
                if (glShop != null){
                    // The navigation screen receives the destination as the "Lat", "Lng" and
                    // "DesName" extras.
                    bundle.putDouble("Lat",glShop.getShopLat());
                    bundle.putDouble("Lng",glShop.getShopLng());
                    bundle.putString("DesName",glShop.getShopName());
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), BNPrepareActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.bt_more_field:
                // Asks the field adapter for more entries; the adapter can hide this button by
                // calling sendMsg(0).
                adapter_listView_field.LoadMore();
                break;
            case R.id.bt_more_comment:
                // Opens the full comment list for this shop, keyed by the id from the loaded
                // glShop.
                bundle.putInt("ShopId",glShop.getShopId());
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(), CommentListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_share:
                if (glShop != null){
                    // Picking a platform on the share board builds a second ShareAction aimed at
                    // that platform. This one carries the shop logo as an image and a callback
                    // that toasts success, failure or cancellation.
                    ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            UMImage image = new UMImage(ShopDetailActivity.this,UrlStore.PIC_URL+glShop.getShopLogo());
                            new ShareAction(ShopDetailActivity.this).setPlatform(share_media)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA platform) {
                                            Toast.makeText(ShopDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA platform, Throwable t) {
                                            Toast.makeText(ShopDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA platform) {
                                            Toast.makeText(ShopDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .withText(glShop.getShopName())
                                    .withTitle(glShop.getShopName())
                                    .withMedia(image)
                                    .withTargetUrl("http://www.baidu.com")
                                    .share();
                        }
                    };
                    // Opens the share board limited to the platforms in displaylist; nothing is
                    // shared until a platform is picked.
                    new ShareAction(this).setDisplayList(displaylist)
                            .withText(glShop.getShopName())
                            .withTitle(glShop.getShopName())
                            .withTargetUrl("http://www.baidu.com")
                            .setShareboardclickCallback(shareBoardlistener)
                            .open();
                }
                break;
        }
    }
    /**
     * Although declared after onClick, this field is set during construction, before any click can
     * reach the share branch.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
                    SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
            };

    /**
     * 场馆信息远程调用
     * @param shopId 场馆ID
     */
    public void CallLiteHttpGetShop(final String shopId) {
        // CombineURL joins these path segments onto BASE_URL, and the shop id travels as a
        // "ShopId" request header rather than in the URL.
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glshop");
        path.add("getShop");
        Map<String,String> Headers = new HashMap<>();
        Headers.put("ShopId",shopId);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                // The body is parsed into GlShop through the TypeToken passed below; a null result
                // or a status other than 0 closes the page.
                glShop = (GlShop) o;
                if(glShop != null && glShop.getShopStatus() == 0){
                    //更新群缓存信息
                    GroupInfoInstance.getInstance(getApplicationContext()).appendByShopInstance(glShop);
                    //显示UI
                    ImageAware imageAware = new ImageViewAware(iv_shopImage,false);
                    ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glShop.getShopImage(),
                            imageAware, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher,
                                    R.mipmap.ic_launcher,
                                    R.mipmap.ic_launcher));
                    tv_shop_name.setText(glShop.getShopName());
                    // Fills the first getShopRank() stars. Rank 3 fills indices 0 to 2 and leaves
                    // 3 and 4 empty; rank 0 fills none; rank 5 or more fills all.
                    for (int i = 0;i < iv_star.length;i ++){
                        if (i <= glShop.getShopRank()-1)
                            iv_star[i].setImageResource(R.drawable.eva_star);
                        else
                            iv_star[i].setImageResource(R.drawable.eva_star_);
                    }
                    tv_shop_contact.setText(glShop.getShopPhone());
                    tv_shop_address.setText(glShop.getShopAddress());
                    // The distance is only set when a location fix exists; otherwise tv_distance
                    // keeps its layout text.
                    if (BDLocationService.getBdLocation() != null){
                        // The helper takes longitude before latitude for both the current position
                        // and the shop.
                        glShop.setActualDistance(
                                Distance.getDistance(
                                        BDLocationService.getBdLocation().getLongitude(),
                                        BDLocationService.getBdLocation().getLatitude(),
                                        glShop.getShopLng(),
                                        glShop.getShopLat()));
                        // Values under 1000 show as whole metres, e.g. 850.7 becomes "850m".
                        // Larger values are divided by 1000 and formatted by df, e.g. 2360 becomes
                        // "2.4km".
                        if (glShop.getActualDistance() < 1000)
                            tv_distance.setText((int)glShop.getActualDistance()+"m");
                        else
                            tv_distance.setText(df.format(glShop.getActualDistance()/1000)+"km");
                    }
                    shopTips = GsonUtils.string2Object(glShop.getShopTip(),new TypeToken<Map<String,List<String>>>(){});

                    // The array is sized to the map so toArray fills it in place; the group order
                    // follows the map's key iteration.
                    String[] group = new String[shopTips.size()];
                    adapter_listView_shop_tip_group = new Adapter_ListView_Shop_Tip_Group(
                            getApplicationContext(),shopTips.keySet().toArray(group),
                            shopTips);
                    lv_shop_tips.setAdapter(adapter_listView_shop_tip_group);

                    // The field and comment adapters are built only here, after a valid shop
                    // arrives. Both get the shop id and this activity, so they report back through
                    // sendMsg.
                    adapter_listView_field = new Adapter_ListView_Field(
                            getApplicationContext(),ShopDetailActivity.this.shopId,ShopDetailActivity.this);
                    lv_field.setAdapter(adapter_listView_field);

                    adapter_listView_comment = new Adapter_ListView_Comment(getApplicationContext(),
                            ShopDetailActivity.this.shopId,5,ShopDetailActivity.this);
                    lv_comment.setAdapter(adapter_listView_comment);

                    // rl_show is revealed only for a shop with status 0; otherwise it is hidden
                    // and the activity finishes after a toast.
                    showView(R.id.rl_show,true);
                } else{
                    showView(R.id.rl_show,false);
                    Toast.makeText(getApplicationContext(),"场馆不存在或停止停业", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Without an HTTP status, a generic server-error toast is shown. With a status,
                // only 401 is acted on, by a toast and the login screen; other codes pass
                // silently.
                if (response.getHttpStatus() != null){
                    switch (response.getHttpStatus().getCode()){
                        case 401:
                            Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                Headers,
                null,
                new TypeToken<GlShop>(){}.getType(),
                httpListener);
    }

    /**
     * 加入场馆群组远程调用
     * @param groupId 群ID
     */
    public void CallLiteHttpJoinGroup(final String groupId) {
        // Same request shape as the shop fetch, but as a POST with the group id in a "GroupId"
        // header and a WsResponse body.
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glgrouprelation");
        path.add("joinGroup");
        Map<String,String> Headers = new HashMap<>();
        Headers.put("GroupId",groupId);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse wsResponse = (WsResponse)o;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The server's result text is toasted for 200, 304, 401 and 404. Only 200 also
                // opens the group conversation, and any other code does nothing.
                switch (wsResponse.getResultcode()){
                    case 200:
                        Toast.makeText(getApplicationContext(),wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        // The group conversation opens with the same id that was sent and an empty
                        // title.
                        RongIM.getInstance().startConversation(ShopDetailActivity.this, Conversation.ConversationType.GROUP, groupId, "");
                        break;
                    case 304:
                        Toast.makeText(getApplicationContext(),wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(getApplicationContext(),wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    case 404:
                        Toast.makeText(getApplicationContext(),wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    default:

                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Any failure shows the same server-error toast; unlike the shop fetch, a 401 gets
                // no special handling here.
                Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
            }
        };

        LiteHttpRestfulWebService.CallWebService(getApplicationContext(),
                HttpMethods.Post,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                Headers,
                null,
                WsResponse.class,
                httpListener);
    }

    @Override
    public void sendMsg(int msg) {
        // Code 0 hides the more-fields button; other codes are ignored.
        switch (msg){
            case 0:
                ((Button)findViewById(R.id.bt_more_field)).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void sendMsg(int msg, String content) {
        // Code 0 carries the text for tv_comment_label; other codes are ignored.
        switch (msg){
            case 0:
                tv_comment_label.setText(content);
                break;
        }
    }
}
