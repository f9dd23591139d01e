/*
 * Binds a third-party login identity to a phone number that the user proves they own with an SMS
 * code. The login type, open id and access token arrive as Intent extras in onCreate and are kept
 * in fields until the bind request needs them. The code button checks the number and sends a GET
 * to getSMSCheck with the number in a header. The bind button checks the number and code and sends
 * a POST to bindThirdParty, with every value in a header. A 200 reply is saved through
 * SharedPreferencesUtils and closes the screen.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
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

public class BindPhoneActivity extends SlideBackActivity implements View.OnClickListener {
    private EditText et_phoneNum, et_checkNO;
    private Button bt_get_check;
    /**
     * Stays -1 when the Intent has no extras or no LOGIN_TYPE key, and is then sent to the server
     * as the string "-1".
     */
    private int login_type = -1;
    private String openId,accessToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // With no extras at all, openId and accessToken stay null rather than "", and those nulls
        // are later put into the header map as they are.
        if(getIntent().getExtras()!= null) {
            login_type = getIntent().getExtras().getInt("LOGIN_TYPE", -1);
            openId = getIntent().getExtras().getString("OpenId", "");
            accessToken = getIntent().getExtras().getString("AccessToken","");
        }
        initView();
    }

    /**
     * Must run after setContentView, because every findViewById here looks in that layout.
     */
    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("绑定手机");

        et_phoneNum = (EditText)findViewById(R.id.et_phoneNum);
        et_checkNO = (EditText)findViewById(R.id.et_checkNO);
        bt_get_check = (Button)findViewById(R.id.bt_get_check);
        bt_get_check.setOnClickListener(this);
        findViewById(R.id.bt_bind).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, and ids other than the two buttons fall through the
        // switch with nothing done here.
        super.onClick(v);
        // Both fields are read on every click, although the code button only needs the phone
        // number.
        String phoneNum = et_phoneNum.getText().toString();
        String checknum = et_checkNO.getText().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.bt_get_check:
                // The empty test comes before Utils.isMobileNO so that a blank field gets its own
                // message instead of the invalid-number one.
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
            case R.id.bt_bind:
                if (phoneNum.length() > 0) {
                    if (Utils.isMobileNO(phoneNum) == true) {
                        // Only checks that the code is not empty, so its length and format are
                        // judged by the server alone.
                        if(checknum.length() > 0){
                            CallLiteHttpBindThirdParty(phoneNum,checknum,login_type,openId,accessToken);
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

    /**
     * Locking the button before the request stops repeat sends while one is pending, and every
     * listener branch except a 200 reply unlocks it again.
     */
    public void CallLiteHttpGetSMSCheck(String phoneNumber){
        bt_get_check.setClickable(false);
        // CombineURL joins these segments in this order onto UrlStore.BASE_URL to form the
        // endpoint address.
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("getSMSCheck");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("PhoneNumber",phoneNumber);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                // The cast relies on WsResponse.class being passed as the result type in the call
                // below.
                WsResponse wsResponse = (WsResponse)o;
                switch (wsResponse.getResultcode()){
                    case 200:    //表示发送成功
                        Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                        // After a 200 reply the button stays locked for the rest of this screen's
                        // life, since nothing here makes it clickable again.
                        bt_get_check.setClickable(false);
                        bt_get_check.setText("已发送");
                        bt_get_check.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        break;
                    case 500:    //表示发送失败
                        Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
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

    public void CallLiteHttpBindThirdParty(String phoneNumber,String smsCheck,int login_type,String openId,String accessToken){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("bindThirdParty");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("PhoneNumber",phoneNumber);
        // The int is turned into its decimal text, e.g. 2 becomes "2", because header values are
        // strings.
        Headers.put("LoginType",""+login_type);
        Headers.put("OpenId",openId);
        Headers.put("AccessToken", accessToken);
        Headers.put("SmsCheck",smsCheck);

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse wsResponse  =(WsResponse)o;
                // Replies other than 200, 401 and 304 show no message and leave the screen open.
                switch (wsResponse.getResultcode()){
                    case 200:
                        // The user is stored before finish(), so the screen that comes back can
                        // read the saved login.
                        SharedPreferencesUtils.setUserToShared(getApplicationContext(), wsResponse);
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        finish();
                       break;
                    case 401:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                    case 304:
                        Toast.makeText(getApplicationContext(), wsResponse.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        };
        // The body argument is null, so the server receives every bind value only through the
        // headers built above.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,  path), Headers, null,
                WsResponse.class, httpListener);
    }
}
