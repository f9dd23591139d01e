/*
 * Hosts a two-tab login/register screen. Two half-buttons switch between a LoginFragment and a
 * RegisterFragment that share one container; the fragments are hidden and shown rather than
 * replaced. Opening the screen clears any stored user, and onResume closes the screen once a user
 * is stored again. Third-party sign-in goes through these steps: threeParterLogin asks UMShareAPI
 * for authorization, onActivityResult forwards the platform's reply, and the returned ids reach
 * CallLiteHttpThirdPartyLogin. That method then stores the user, shows an error, or sends the user
 * on to BindPhoneActivity.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginRegisterActivity extends SlideBackActivity implements View.OnClickListener {

    /**
     * The four arrays are parallel: index 0 is the login tab and index 1 the register tab, and
     * setCurrentF uses the same index for the button, its id and both drawables.
     */
    private Button[] bt_menu = new Button[2];
    private int[] bt_menu_id = {R.id.ToLogin, R.id.ToRegister};
    private int[] select_on = {R.drawable.half_button_left_on, R.drawable.half_button_right_on};
    private int[] select_off = {R.drawable.half_button_left, R.drawable.half_button_right};
    private UMShareAPI umShareAPI;

    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // Fragments restored after a recreation are taken back, so none is added twice.
        loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("0");
        registerFragment = (RegisterFragment) getFragmentManager().findFragmentByTag("1");
        umShareAPI= UMShareAPI.get(this);
        // Clearing the stored user before the first onResume keeps onResume from closing the
        // screen at once; only a user stored after this point makes it finish.
        SharedPreferencesUtils.clearUserInfo(getApplicationContext());
        initView();
    }

    /**
     * The buttons must be looked up before setCurrentF(0), because setCurrentF restyles every
     * entry of bt_menu.
     */
    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        for (int i = 0; i < bt_menu.length; i++) {
            bt_menu[i] = (Button) findViewById(bt_menu_id[i]);
            bt_menu[i].setOnClickListener(this);
        }
        setCurrentF(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        // Only the two tab ids change the visible fragment; any other view id leaves the tabs as
        // they are.
        switch (v.getId()) {
            case R.id.ToLogin:
                setCurrentF(0);
                break;
            case R.id.ToRegister:
                setCurrentF(1);
                break;
            default:
                break;
        }
    }

    /**
     * The tag is "1" for the register fragment and "0" for anything else, matching the tags
     * onCreate looks up, so the field must already hold the fragment when this is called.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.show_layout, fragment, fragment == registerFragment ? "1" : "0");
        ft.commit();
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Hides both known fragments and then shows the requested one in a single transaction, so it
     * ends visible and the other hidden; commitAllowingStateLoss lets the switch go through even
     * after the activity state was saved.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (loginFragment != null) {
            ft.hide(loginFragment);
        }
        if (registerFragment != null) {
            ft.hide(registerFragment);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Index 0 selects login and 1 register; a fragment is created and added on first use, and
     * later calls only show it again if it is hidden.
     */
    public void setCurrentF(int index) {
        switch (index) {
            case 0:
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    addFragment(loginFragment);
                    showFragment(loginFragment);
                } else {
                    if (loginFragment.isHidden()) {
                        showFragment(loginFragment);
                    }
                }
                break;
            case 1:
                if (registerFragment == null) {
                    registerFragment = new RegisterFragment();
                    if(!registerFragment.isHidden()){
                        addFragment(registerFragment);
                        showFragment(registerFragment);
                    }
                } else {
                    if (registerFragment.isHidden()) {
                        showFragment(registerFragment);
                    }
                }
                break;
            default:
                break;
        }
        // Both tabs are first reset to the off drawable and white text, then the selected one is
        // restyled; setCurrentF(1) leaves button 0 with select_off[0] and button 1 with
        // select_on[1] in the theme colour, while an index outside 0..1 leaves both off.
        for (int i = 0; i < bt_menu.length; i++) {
            bt_menu[i].setBackgroundResource(select_off[i]);
            bt_menu[i].setTextColor(getResources().getColor(R.color.white));
            if (i == index) {
                bt_menu[i].setBackgroundResource(select_on[i]);
                bt_menu[i].setTextColor(getResources().getColor(R.color.myThemeColor));
            }
        }
    }

    /**
     * On completion the platform's map is read with per-platform keys: QQ and Weixin give openid,
     * Sina gives uid, and all three give access_token, with QQ passing an empty refresh token.
     * Errors and cancellations leave the user on this screen with no message.
     */
    public void threeParterLogin(final SHARE_MEDIA platform) {
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if(platform.equals(SHARE_MEDIA.QQ)){
                    CallLiteHttpThirdPartyLogin(data.get("openid"), data.get("access_token"),"", LOGIN_QQ);
                }else if(platform.equals(SHARE_MEDIA.SINA)){
                    CallLiteHttpThirdPartyLogin(data.get("uid"), data.get("access_token"), data.get("refresh_token"), LOGIN_SINA);
                } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    CallLiteHttpThirdPartyLogin(data.get("openid"), data.get("access_token"), data.get("refresh_token"), LOGIN_WECHAT);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        };
        umShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI hand the authorization begun by doOauthVerify to
        // its listener.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The login type picks the last URL segment in CallLiteHttpThirdPartyLogin and is passed on to
     * BindPhoneActivity as LOGIN_TYPE.
     */
    public static final int LOGIN_QQ=0;
    public static final int LOGIN_SINA=1;
    public static final int LOGIN_WECHAT=2;
    /**
     * Sends a GET with no body to BASE_URL combined with "entities.gluser" and a per-platform
     * segment, e.g. LOGIN_SINA adds "sinaLogin"; a type outside 0..2 adds no second segment. The
     * request headers carry openId and accessToken.
     */
    public void CallLiteHttpThirdPartyLogin(final String  openId,final String accessToken,final String refreshToken, final int login_type) {
        // 声明请求URI路径
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.gluser");
        switch (login_type){
            case LOGIN_QQ:
                path.add("qqLogin");
                break;
            case LOGIN_SINA:
                path.add("sinaLogin");
                break;
            case LOGIN_WECHAT:
                path.add("wechatLogin");
                break;
        }

        // 声明请求Header参数
        Map<String, String> Headers = new HashMap<String, String>();
        Headers.put("OpenId", openId);
        Headers.put("AccessToken", accessToken);
        // 调用请求的response监听器，本例为匿名类
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                WsResponse wsResponse = (WsResponse) object;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A result code of 200 stores the user and closes this screen, 401 reports a
                // rejected third-party check, and 404 opens BindPhoneActivity with the login type,
                // openId and accessToken as extras; other codes do nothing.
                switch (wsResponse.getResultcode()) {
                    case 200:
                        SharedPreferencesUtils.setUserToShared(getApplicationContext(), wsResponse);
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 401:
                        Toast.makeText(getApplicationContext(), "第三方验证错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 404:
                        bundle.putInt("LOGIN_TYPE", login_type);
                        bundle.putString("OpenId", openId);
                        bundle.putString("AccessToken", accessToken);
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), BindPhoneActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Every request failure shows the same server-error toast, whatever its cause.
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // 根据请求参数成调用WebService
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null,
                WsResponse.class, httpListener);

    }



    /**
     * Apart from onResume, the lifecycle overrides from here on only call the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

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
        super.onResume();
        // A user stored since onCreate, by this screen or by one it opened, makes resuming close
        // it.
        if(SharedPreferencesUtils.isUserSaved(getApplicationContext())){
            finish();
        }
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
