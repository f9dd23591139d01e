/*
 * Screen for unbinding a phone number. The number field is filled from the "PhoneNumber" extra
 * when one is given. The get-code button checks the number and requests an SMS code with a GET to
 * "getSMSCheck", while the unbind button only opens BindPhoneActivity, reading neither field and
 * sending no request. The get-code button's clickable state is shared by onClick and the request
 * callbacks.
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

/**
 * 解除绑定
 */
public class UnbindPhoneActivity extends SlideBackActivity implements View.OnClickListener {

    private EditText et_phoneNum;
    private EditText et_checkNO;
    private Button bt_get_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_phone);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("解除绑定");

        Button bt_unbind = (Button) findViewById(R.id.bt_unbind);
        bt_unbind.setOnClickListener(this);
        et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
        et_checkNO = (EditText) findViewById(R.id.et_checkNO);
        bt_get_check = (Button) findViewById(R.id.bt_get_check);
        bt_get_check.setOnClickListener(this);
        // getExtras() is null when the activity was started without extras, and the field then
        // keeps its layout text; extras without a PhoneNumber key set it to "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            et_phoneNum.setText(bundle.getString("PhoneNumber", ""));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent=new Intent();
        Bundle bundle =new Bundle();
        // Only the unbind and get-code ids are handled; any other id does nothing.
        switch (v.getId()){
            case R.id.bt_unbind:
                intent.setClass(getApplicationContext(), BindPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_get_check:
                String phoneNum = et_phoneNum.getText().toString();
                // An empty number is reported before the format check, so Utils.isMobileNO only
                // sees non-empty input.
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
        }
    }

    /**
     * The same request and messages as BindPhoneActivity's get-code button.
     */
    public void CallLiteHttpGetSMSCheck(String phoneNumber){
        // The button is disabled before sending so a second tap cannot start another request; any
        // result other than 200, and any failure, enables it again, while a 200 leaves it disabled
        // and marked as sent.
        bt_get_check.setClickable(false);
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.gluser");
        path.add("getSMSCheck");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("PhoneNumber",phoneNumber);
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object o, Response response) {
                super.onSuccess(o, response);
                WsResponse wsResponse = (WsResponse)o;
                // Codes other than 200 and 500 get no message but still make the button clickable
                // again.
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
}
