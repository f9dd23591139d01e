/*
 * Hosts two MyActFragment tabs, of type 0 and type 1, in R.id.show_layout and switches between
 * them with a pair of half buttons; a separate row opens PublishNewActActivity. Each fragment is
 * created once and added under tag "0" or "1", and after that it is only hidden or shown, so its
 * list keeps its state across tab switches. The tag lets onCreate find the fragments again after
 * the activity is rebuilt. setCurrentF both swaps the visible fragment and restyles the buttons,
 * reading the index arrays in parallel.
 */
package com.nornelia.gulu.UI.Activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

public class MyActActivity extends SlideBackActivity implements View.OnClickListener {
    /**
     * Index i in bt_menu, bt_menu_id, select_on and select_off refers to the same tab; index 0 is
     * the left button and matches fragment type 0.
     */
    private Button bt_menu[] = new Button[2];
    private int bt_menu_id[] = new int[]{
            R.id.bt_my_published,
            R.id.bt_my_joined
    };
    private int select_on[] = new int[]{
            R.drawable.half_button_left_on,
            R.drawable.half_button_right_on
    };
    private int select_off[] = new int[]{
            R.drawable.half_button_left,
            R.drawable.half_button_right
    };
    private MyActFragment myPublishedAct;
    private MyActFragment myJoinedAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act);
        // Fragments restored after a recreation are taken back, so none is added twice.
        myPublishedAct = (MyActFragment) getFragmentManager().findFragmentByTag("0");
        myJoinedAct = (MyActFragment) getFragmentManager().findFragmentByTag("1");
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);

        // The buttons must be bound before setCurrentF(0) runs, because that call restyles them.
        for (int i = 0; i < bt_menu.length; i++) {
            bt_menu[i] = (Button) findViewById(bt_menu_id[i]);
            bt_menu[i].setOnClickListener(this);
        }
        setCurrentF(0);

        ((RelativeLayout)findViewById(R.id.rl_publish)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bt_my_published:
                setCurrentF(0);
                break;
            case R.id.bt_my_joined:
                setCurrentF(1);
                break;
            case R.id.rl_publish:
                intent.setClass(getApplicationContext(),PublishNewActActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The tag is chosen by object identity: only the object held in myJoinedAct gets "1". A
        // new fragment must therefore be stored in its field before it is added, as setCurrentF
        // does, or the joined tab would be tagged "0".
        ft.add(R.id.show_layout, fragment, fragment == myJoinedAct ? "1" : "0");
        ft.commit();
    }

    // 移除Fragment
    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    // 显示Fragment
    public void showFragment(Fragment fragment) {
        // Both known fragments are hidden and the target is shown in one transaction, so of the
        // two tabs only the target stays visible. commitAllowingStateLoss also lets this run after
        // the activity state was saved, in which case the change may not survive a restore.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (myPublishedAct != null)
            ft.hide(myPublishedAct);
        if (myJoinedAct != null)
            ft.hide(myJoinedAct);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public void setCurrentF(int index) {
        switch (index) {
            case 0:
                // 我已发布活动
                if (myPublishedAct == null) {
                    myPublishedAct = new MyActFragment(index);
                    addFragment(myPublishedAct);
                    showFragment(myPublishedAct);
                } else {
                    if (myPublishedAct.isHidden()) {
                        showFragment(myPublishedAct);
                    }
                }
                break;
            case 1:
                // 我已参加活动
                if (myJoinedAct == null) {
                    myJoinedAct = new MyActFragment(index);
                    if (!myJoinedAct.isHidden()){
                        addFragment(myJoinedAct);
                        showFragment(myJoinedAct);
                    }
                } else {
                    if (myJoinedAct.isHidden()) {
                        showFragment(myJoinedAct);
                    }
                }
                break;
        }
        // Every button is first reset to its off drawable and white text, then the one at index
        // gets its on drawable and the theme colour. For example, index 1 leaves the left button
        // off and lights the right one.
        for (int i = 0; i < bt_menu.length; i++) {
            bt_menu[i].setBackgroundResource(select_off[i]);
            bt_menu[i].setTextColor(getResources().getColor(R.color.white));
            if (i == index) {
                bt_menu[i].setBackgroundResource(select_on[i]);
                bt_menu[i].setTextColor(getResources().getColor(R.color.myThemeColor));
            }
        }
    }
}
