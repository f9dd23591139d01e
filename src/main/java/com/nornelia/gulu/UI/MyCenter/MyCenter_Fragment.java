/*
 * Builds the personal-centre tab: a header with an avatar and a login line, plus rows that open
 * the profile, activities, orders, terms, feedback and about screens. Profile, activities, orders
 * and feedback need a saved user; without one, those rows open LoginRegisterActivity instead.
 * setUserImage refreshes the header from the user stored in SharedPreferences whenever the
 * fragment resumes or its hidden state changes. A login or profile change made on another screen
 * therefore appears when the user comes back.
 */
package com.nornelia.gulu.UI.MyCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyView.CircleImageView.CircleImageView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.About.AboutActivity;
import com.nornelia.gulu.UI.Activity.MyActActivity;
import com.nornelia.gulu.UI.FeedBack.FeedbackActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Order.OrderListActivity;
import com.nornelia.gulu.UI.UseTerms.UseTermsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCenter_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Avatar view; its tag is compared with the stored head image name to decide whether to load
     * the image again.
     */
    private CircleImageView iv_userImage;
    private TextView tv_login_tip;

    private RelativeLayout rl_pc_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mycenter, null);
        initView(view);
        return view;
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        //个人资料
        ((RelativeLayout) view.findViewById(R.id.rl_pc_info)).setOnClickListener(this);
        //我的活动
        ((RelativeLayout) view.findViewById(R.id.rl_my_act)).setOnClickListener(this);
        //我的订单
        ((RelativeLayout) view.findViewById(R.id.rl_my_order)).setOnClickListener(this);
        //使用条款
        ((RelativeLayout) view.findViewById(R.id.rl_use_pro)).setOnClickListener(this);
        //意见反馈
        ((RelativeLayout) view.findViewById(R.id.rl_feedback)).setOnClickListener(this);
        //关于
        ((RelativeLayout) view.findViewById(R.id.rl_about)).setOnClickListener(this);

        // These two views are kept in fields because setUserImage updates them later; the rows
        // only need click listeners.
        tv_login_tip = (TextView) view.findViewById(R.id.tv_login_tip);
        iv_userImage = (CircleImageView) view.findViewById(R.id.iv_userImage);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or from profile editing updates the
        // header.
        setUserImage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide are not resumed again, so this refreshes the
        // header when the tab changes visibility; it runs on hiding as well as on showing.
        setUserImage();
    }

    @Override
    public void onClick(View v) {
        // A single intent serves every row; each case sets only its own target class.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            //使用条款
            case R.id.rl_use_pro:
                intent.setClass(getActivity(), UseTermsActivity.class);
                startActivity(intent);
                break;
            //意见反馈
            case R.id.rl_feedback:
                // Feedback, orders, profile and activities each check for a saved user and fall
                // back to the login screen, while terms and about open without a login.
                if (SharedPreferencesUtils.isUserSaved(getActivity())) {
                    intent.setClass(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                    startActivity(intent);
                }
                break;
            //我的订单
            case R.id.rl_my_order:
                if (SharedPreferencesUtils.isUserSaved(getActivity())) {
                    intent.setClass(getActivity(), OrderListActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                    startActivity(intent);
                }
                break;
            //个人资料
            case R.id.rl_pc_info:
                if (SharedPreferencesUtils.isUserSaved(getActivity())) {
                    intent.setClass(getActivity(), PersonalDataActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                    startActivity(intent);
                }
                break;
            //我的活动
            case R.id.rl_my_act:
                if (SharedPreferencesUtils.isUserSaved(getActivity())) {
                    intent.setClass(getActivity(), MyActActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_about:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /*
    设置用户头像
     */
    private void setUserImage() {
        //判断是否存储过数据
        if (SharedPreferencesUtils.isUserSaved(getActivity())) {
            tv_login_tip.setVisibility(View.VISIBLE);
            // When logged in, the tip line shows the stored phone number in place of the login
            // prompt.
            tv_login_tip.setText(SharedPreferencesUtils.getUserFromShared(getActivity()).getPhoneNumber());

            //判断是否有修改图片
            if (iv_userImage.getTag() == null
                    ||
                    !iv_userImage.getTag().toString().equals(SharedPreferencesUtils.getUserFromShared(getActivity()).getHeadImage())) {
                // 加载用户头像
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + SharedPreferencesUtils.getUserFromShared(getActivity()).getHeadImage(), iv_userImage, UIL_Options.getDisplayImageOptions(R.drawable.pc_image_, R.drawable.pc_image_));
            }
        } else {
            tv_login_tip.setVisibility(View.VISIBLE);
            tv_login_tip.setText("请点击登录");
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.pc_image, iv_userImage, UIL_Options.getDisplayImageOptions(R.drawable.pc_image, R.drawable.pc_image));
        }
    }
}
