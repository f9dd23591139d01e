/*
 * Resets a forgotten password after the owner of the phone number confirms it with an SMS code. An
 * optional "PhoneNumber" Intent extra fills in the number field. The code button checks the number
 * and sends a GET to getForgetPSWSMSCheck, locking itself until a reply or failure comes back. The
 * confirm button checks in turn for a non-empty valid phone, a non-empty code, matching passwords
 * and a length of at least 6. It then puts the phone and the MD5 hash of the password into a
 * GlUser and sends it as the body of a PUT to updatePsw, with the code in a header. A 200 reply
 * closes the screen.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.GlUser;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.MD5Helper;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.R;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ForgetPswActivity extends SlideBackActivity implements View.OnClickListener {
    /**
     * The two password fields exist only to be compared, and only et_password's text is hashed and
     * sent.
     */
    private EditText et_phoneNum, et_checkNO,
                     et_password, et_password_confirm;
    private Button bt_get_check, bt_confirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("重置密码");

        et_phoneNum = (EditText)findViewById(R.id.et_phoneNum);
        et_checkNO = (EditText)findViewById(R.id.et_checkNO);
        et_password = (EditText)findViewById(R.id.et_password);
        et_password_confirm=(EditText)findViewById(R.id.et_password_confirm);
        bt_get_check = (Button)findViewById(R.id.bt_get_check);
        bt_get_check.setOnClickListener(this);
        bt_confirm = (Button)findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);


        // This runs after the views are bound because it writes into et_phoneNum, and a missing
        // key leaves the field empty through the "" default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            et_phoneNum.setText(bundle.getString("PhoneNumber","")); //获取传递过来的手机号码
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String phoneNum = et_phoneNum.getText().toString();
        String checknum = et_checkNO.getText().toString();
        String password = et_password.getText().toString();
        String passwordConfirm = et_password_confirm.getText().toString();
        // intent and bundle are built on every click but not passed to anything below.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.bt_get_check:
                if (phoneNum.length() > 0) {
                    if (Utils.isMobileNO(phoneNum) == true) {
                        CallLiteHttpGetSMSCheck(phoneNum);
                    } else {
                        Toast.makeText(getApplicationContext(), "手机号码不合法", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_confirm:
                if (phoneNum.length() > 0) {
                    if (Utils.isMobileNO(phoneNum) == true) {
                        if(checknum.length() > 0){
                            // Equality is tested before length, so "abc" against "abd" reports the
                            // mismatch, while "abc" against "abc" goes on to fail the length rule.
                            if(password.equals(passwordConfirm)){
                                // Counts characters of the raw text: "12345" is rejected and
                                // "123456" passes.
                                if (password.length() >= 6) {
                                    GlUser glUser = new GlUser();
                                    glUser.setPhoneNumber(phoneNum);
                                    // Only the hash is stored in the GlUser, so the typed password
                                    // never goes into the request body.
                                    glUser.setPassword(MD5Helper.encryption(password));
                                    CallLiteHttpResetPSW(glUser,checknum);
                                } else {
                                    Toast.makeText(getApplicationContext(), "密码长度不得小于6位", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
                            }


                        }else {
                            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "手机号码不合法", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void CallLiteHttpGetSMSCheck(String phoneNumber){
        // Same lock as the bind screen, and only the listener below releases it.
        bt_get_check.setClickable(false);
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("getForgetPSWSMSCheck");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("PhoneNumber",phoneNumber);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse wsResponse = (WsResponse)o;
                switch (wsResponse.getResultcode()){
                    case 200:    //表示发送成功
                        Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(false);
                        bt_get_check.setText("已发送");
                        bt_get_check.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        break;
                    case 500:    //表示发送失败
                        Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(true);
                        break;
                    // Unlike the bind screen's code request, this reply code is handled and shown
                    // as "user does not exist", so the number can be corrected and the code
                    // requested again.
                    case 304:
                        Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                        bt_get_check.setClickable(true);
                        break;
                    default:
                        bt_get_check.setClickable(true);
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                bt_get_check.setClickable(true);
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),Headers,null,
                WsResponse.class,httpListener);
    }

    /**
     * The phone number and hashed password travel in the request body as jxlUser, while only the
     * SMS code goes in a header, unlike the header-only bind call.
     */
    public void CallLiteHttpResetPSW(GlUser jxlUser,String smsCheck){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("updatePsw");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("SmsCheck",smsCheck);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse jxlResponse = (WsResponse)o;
                // A 401 reply means a wrong code and a 304 reply means no such user, as the toasts
                // say. Both leave the screen open so the user can retry, and other codes show
                // nothing.
                switch (jxlResponse.getResultcode()){
                    case 200:
                        Toast.makeText(getApplicationContext(), "找回成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only after the server confirms the reset with 200.
                        finish();
                        break;
                    case 401:
                        Toast.makeText(getApplicationContext(), "找回失败,验证码错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 304:
                        Toast.makeText(getApplicationContext(), "找回失败，用户不存在", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // PUT is the only call in these screens that sends a body, which is built from the GlUser
        // passed in.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Put,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),Headers,jxlUser,
                WsResponse.class,httpListener);
    }
}
