/*
 * Finds a user by phone number and drives a single action button from the relation the server
 * reports between that user and the signed-in user. A search from the keyboard sends the typed
 * text to CallLiteHttpSearchFriend, whose result is kept in glFriendRelation and drawn by
 * showContent. onClick reads the same field to send a request, open a RongIM private chat or
 * accept a request, so the button does nothing until a search has set it. Accepting sets the
 * relation to status 0 locally and redraws it, which turns the button into the chat action.
 */
package com.nornelia.gulu.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchFriendActivity extends SlideBackActivity implements View.OnClickListener {

    private EditText et_search;
    private LinearLayout ll_user_info;
    private ImageView iv_header;
    private TextView tv_nick_name;
    private Button bt_action;

    /**
     * Set by each successful search, possibly to null, and reset to null on failure. onClick and
     * showContent both branch on its relation status (-9999, 0, 1) and, under status 1, on its
     * relation way (-1, 0, 1).
     */
    private GlFriendRelation glFriendRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);

        ll_user_info=(LinearLayout)findViewById(R.id.ll_user_info);
        iv_header=(ImageView)findViewById(R.id.iv_header);
        tv_nick_name=(TextView)findViewById(R.id.tv_nick_name);
        bt_action=(Button)findViewById(R.id.bt_action);
        bt_action.setOnClickListener(this);
        et_search=(EditText)findViewById(R.id.et_search);
        // The keyboard shows a search key; the listener below accepts that action or an Enter key
        // event.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for plain IME actions, so it is checked before its key
                // code is read. Returning true consumes the action; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is sent as typed, empty string included; nothing here trims or
                    // checks it.
                    String key=v.getText().toString();
                    CallLiteHttpSearchFriend(key);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * GET to the searchFriend endpoint. In both outcomes the listener updates the stored relation
     * before it changes the UI.
     */
    public void CallLiteHttpSearchFriend(String phoneNumber){
        ArrayList<String> path=new ArrayList<String>();
        path.add("entities.glfriendrelation");
        path.add("searchFriend");

        Map<String, String> Headers = new HashMap<String, String>();
        // The phone number is sent as a request header, not as a query parameter.
        Headers.put("PhoneNumber", phoneNumber);

        HttpListener httpListener=new HttpListener<GlFriendRelation>() {

            @Override
            public void onSuccess(GlFriendRelation glFriendRelation, Response response) {
                super.onSuccess(glFriendRelation, response);
                // Stored before drawing so the next button press acts on this result. A null body
                // is stored too, and showContent then shows the "not found" toast.
                SearchFriendActivity.this.glFriendRelation=glFriendRelation;
                showContent(glFriendRelation);
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                SearchFriendActivity.this.glFriendRelation = null;
                // The user panel is hidden, so no button from an earlier result stays on screen.
                ll_user_info.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };

        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<GlFriendRelation>(){}.getType(), httpListener);
    }

    /**
     * PUT to addFriend with no body, the target id in a FriendId header, and the reply parsed into
     * WsResponse.
     */
    public void CallLiteHttpAddFriend(String friendId){
        ArrayList<String> path=new ArrayList<String>();
        path.add("entities.glfriendrelation");
        path.add("addFriend");

        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("FriendId", friendId);

        HttpListener httpListener=new HttpListener<WsResponse>() {

            @Override
            public void onSuccess(WsResponse wsResponse, Response response) {
                super.onSuccess(wsResponse, response);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only result code 200 changes anything: the button turns grey, reads "awaiting
                // verification" and stops taking clicks. The stored glFriendRelation keeps status
                // -9999.
                switch (wsResponse.getResultcode()) {
                    case 200:
                        bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        bt_action.setText("待验证");
                        bt_action.setClickable(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
            }
        };

        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Put, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<WsResponse>(){}.getType(), httpListener);
    }

    /**
     * The parameter is final because the anonymous listener below changes and redraws this same
     * object.
     */
    public void CallLiteHttpAcceptFriend(final GlFriendRelation glFriendRelation){
        ArrayList<String> path=new ArrayList<String>();
        path.add("entities.glfriendrelation");
        path.add("acceptFriend");

        Map<String, String> Headers = new HashMap<String, String>();
        // The Integer user id becomes a decimal string, e.g. 42 gives "42".
        Headers.put("FriendId", glFriendRelation.getShowUser().getUserId()+"");

        HttpListener httpListener=new HttpListener<WsResponse>() {

            @Override
            public void onSuccess(WsResponse wsResponse, Response response) {
                super.onSuccess(wsResponse, response);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (wsResponse.getResultcode()){
                    // Code 200 sets status and way to 0 on the passed object and redraws it, so
                    // showContent's status-0 branch shows the "chat" button. When called from
                    // onClick this is the stored search result.
                    case 200://成功添加
                        glFriendRelation.setRelationStatus((short) 0);
                        glFriendRelation.setRelationWay((short) 0);
                        showContent(glFriendRelation);
                        break;
                    // Code 304 shows the server's result text as a toast; other codes change
                    // nothing.
                    case 304://未修改
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
            }
        };

        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Put, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<WsResponse>(){}.getType(), httpListener);
    }


    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_action:
                // With no stored search result, a button press does nothing.
                if(glFriendRelation!=null){
                    switch (glFriendRelation.getRelationStatus()){
                        // -9999 means no relation yet, the same case where showContent labels the
                        // button "add".
                        case -9999://add friend
                            CallLiteHttpAddFriend(glFriendRelation.getShowUser().getUserId()+"");
                            break;
                        case 0://start conversation
                            RongIM.getInstance().startPrivateChat(this, glFriendRelation.getShowUser().getRyId(),glFriendRelation.getShowUser().getNickName());
                            break;
                        case 1:
                            switch (glFriendRelation.getRelationWay()){
                                case 1://对方申请添加
                                    // Way 1 is accepted only when the signed-in user is not the
                                    // left user, and way -1 only when they are. These are the same
                                    // cases where showContent labels the button "accept".
                                    if(glFriendRelation.getUserIdLeft()!=SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue()){
                                        CallLiteHttpAcceptFriend(glFriendRelation);
                                    }
                                    break;
                                case -1://己方申请添加
                                    if(glFriendRelation.getUserIdLeft()==SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue()){
                                        CallLiteHttpAcceptFriend(glFriendRelation);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showContent(GlFriendRelation glFriendRelation){
        if(glFriendRelation!=null){
            // format receives the signed-in user's id before any getShowUser() call, and every
            // read below uses the object after that call.
            glFriendRelation.format(SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId());
            ll_user_info.setVisibility(View.VISIBLE);
            ImageAware imageAware = new ImageViewAware(iv_header, false);
            // The head image path is appended to PIC_URL, and the launcher icon is passed for all
            // three display options.
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glFriendRelation.getShowUser().getHeadImage(), imageAware, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            // Shows the nickname with the phone number in brackets, e.g. "Ann" and "123" give
            // "Ann(123)".
            tv_nick_name.setText(glFriendRelation.getShowUser().getNickName()+"("+glFriendRelation.getShowUser().getPhoneNumber()+")");
            // The "add", "chat" and "accept" branches set clickable to true. The grey "awaiting
            // verification" and "accepted" branches change only text and background, and leave
            // clickability as it was.
            switch (glFriendRelation.getRelationStatus()){
                case -9999://不存在
                    bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                    bt_action.setText("添加");
                    bt_action.setClickable(true);
                    break;
                case 0://已添加
                    bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                    bt_action.setText("聊天");
                    bt_action.setClickable(true);
                    break;
                case 1:
                    switch (glFriendRelation.getRelationWay()){
                        case -1://己方申请添加
                            if(glFriendRelation.getUserIdLeft()==SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue()){
                                bt_action.setText("接受");
                                bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                                bt_action.setClickable(true);
                            }
                            else{
                                bt_action.setText("待验证");
                                bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            }
                            break;
                        // Way 0 under status 1 shows a grey "accepted" label.
                        case 0://已接受
                            bt_action.setText("已接受");
                            bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            break;
                        case 1://对方申请添加
                            if(glFriendRelation.getUserIdLeft()==SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue()){
                                bt_action.setText("待验证");
                                bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                            }
                            else{
                                bt_action.setText("接受");
                                bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                                bt_action.setClickable(true);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        else{
            // A null relation hides the user panel and shows a "not found" toast.
            Toast.makeText(getApplicationContext(), "未搜索到", Toast.LENGTH_SHORT).show();
            ll_user_info.setVisibility(View.GONE);
        }
    }
}
