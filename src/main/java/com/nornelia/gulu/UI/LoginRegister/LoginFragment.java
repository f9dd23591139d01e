/*
 * Checks a phone number and password, runs the password through MD5Helper and posts the user to
 * the login path. On success it stores the returned WsResponse in shared preferences and closes
 * the host activity. The forgot-password link passes the typed phone number on, and the three
 * social buttons hand off to the host, which must be a LoginRegisterActivity. Result codes 200,
 * 401 and 404 each get their own toast; any other code shows nothing.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.MD5Helper;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.R;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 登录页面：手机号+密码登录，忘记密码，第三方登录（交给LoginRegisterActivity）
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText et_phoneNum;
    private EditText et_password;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        et_phoneNum = (EditText) view.findViewById(R.id.et_phoneNum);
        et_password = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.bt_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        view.findViewById(R.id.tv_login_qq).setOnClickListener(this);
        view.findViewById(R.id.tv_login_sina).setOnClickListener(this);
        view.findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both fields are read on every click, even for buttons that don't use them, which lets
        // forgot-password reuse the phone number.
        String phoneNum = et_phoneNum.getText().toString();
        String password = et_password.getText().toString();
        switch (view.getId()) {
            // The checks run in order and stop at the first failure: empty phone, then the format
            // check through Utils.isMobileNO, then empty password. For example, an empty phone
            // with an empty password shows only the phone message.
            case R.id.bt_login:
                // 判断手机号是否合法
                if (!(phoneNum.length() > 0)) {
                    Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Utils.isMobileNO(phoneNum)) {
                    Toast.makeText(getActivity(), "手机号码不合法", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The password is only checked for being non-empty; no length or character rules
                // apply.
                if (!(password.length() > 0)) {
                    Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                GlUser glUser = new GlUser();
                glUser.setPhoneNumber(phoneNum);
                // The password is sent as the output of MD5Helper.encryption, not as typed.
                glUser.setPassword(MD5Helper.encryption(password));
                CallLiteHttpLogin(glUser);
                break;
            case R.id.tv_forget_psw:
                Intent intent = new Intent(getActivity(), ForgetPswActivity.class);
                Bundle bundle = new Bundle();
                // The phone text is passed under "PhoneNumber" as typed, without the checks the
                // login button applies, so it may be empty or invalid.
                bundle.putString("PhoneNumber", phoneNum);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The host cast means these three buttons work only when the fragment sits in a
            // LoginRegisterActivity; any other host throws a ClassCastException here.
            case R.id.tv_login_qq:
                ((LoginRegisterActivity) getActivity()).threeParterLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.tv_login_sina:
                ((LoginRegisterActivity) getActivity()).threeParterLogin(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_login_wechat:
                ((LoginRegisterActivity) getActivity()).threeParterLogin(SHARE_MEDIA.WEIXIN);
                break;
            default:
                break;
        }
    }

    public void CallLiteHttpLogin(final GlUser glUser) {
        // 声明请求URI路径
        ArrayList<String> path = new ArrayList<String>();
        path.add(UrlStore.PATH_USER);
        path.add(UrlStore.METHOD_LOGIN);
        // 调用请求的response监听器，本例为匿名类
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                // The raw listener delivers an Object, which is cast to WsResponse because that
                // class is passed as the reply type below.
                WsResponse wsResponse = (WsResponse) object;
                switch (wsResponse.getResultcode()) {
                    case 200:
                        // The whole response is handed to SharedPreferencesUtils and saved as the
                        // logged-in user before the host is finished.
                        SharedPreferencesUtils.setUserToShared(getActivity(), wsResponse);
                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        break;
                    case 401:
                        Toast.makeText(getActivity(), "登录失败,密码错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 404:
                        Toast.makeText(getActivity(), "登录失败,用户不存在", Toast.LENGTH_SHORT).show();
                        break;
                    // Any other result code is dropped silently and the screen stays open.
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Every transport or HTTP failure gets one generic message; the status code is not
                // inspected here.
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // 根据请求参数成调用WebService
        LiteHttpRestfulWebService.CallWebService(getActivity(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glUser,
                WsResponse.class, httpListener);
    }
}
