/*
 * Shows the password-recovery layout with the status bar, back icon and a title. Clicks on its
 * confirm button go to onClick, which only hands them to the base class, so pressing confirm sends
 * no request.
 */
package com.nornelia.gulu.UI.LoginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

/**
 * 找回密码
 */
public class ResetPswActivity extends SlideBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("找回密码");
        Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
