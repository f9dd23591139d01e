package com.nornelia.gulu.UI.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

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
        switch (v.getId()){
            case R.id.bt_unbind:
                intent.setClass(getApplicationContext(), BindPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }
}
