/*
 * Shows a static terms-of-use screen: onCreate inflates the layout, then initView sets the status
 * bar, back icon and title through SlideBackActivity. Clicks are passed straight to the base
 * class.
 */
package com.nornelia.gulu.UI.UseTerms;

import android.os.Bundle;
import android.view.View;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

public class UseTermsActivity extends SlideBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_terms);
        initView();
    }

    public void initView() {

        super.setStatusBar();

        super.setBackIconEnable(true);

        super.setTitle("使用条款");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
