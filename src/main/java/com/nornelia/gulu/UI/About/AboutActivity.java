/*
 * Shows the about screen with a back icon and a fixed title, and fills the version label with the
 * versionName of the app's own installed package.
 */
package com.nornelia.gulu.UI.About;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

/**
 * 关于：应用名称与版本号。
 */
public class AboutActivity extends SlideBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("关于");

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        try {
            // The package lookup passes flags 0, so only basic package info is read. If the lookup
            // fails, the label keeps whatever text the layout gives it.
            tv_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
