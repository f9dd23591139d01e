/*
 * Shows the members who joined one activity in a pull-to-refresh list. The activity id comes from
 * the launching intent and goes to the list adapter as a string, and the adapter is also given
 * this activity as its InteractionListener. Pulling down calls the adapter's Reload and pulling up
 * calls LoadMore. Integer codes arriving at sendMsg stop the matching spinner and turn the bottom
 * load-more pull on or off.
 */
package com.nornelia.gulu.UI.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Act_Member;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.sql.Timestamp;
import java.util.Date;

public class JoinedMemberActivity extends SlideBackActivity implements XListView.IXListViewListener,View.OnClickListener,InteractionListener {

    private XListView lv_act_member;
    private Adapter_ListView_Act_Member adapter_listView_actMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_member);
        initView();
    }

    public void initView()
    {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("已经参加列表");
        initMemberList();
    }

    private void initMemberList()
    {
        Bundle bundle = getIntent().getExtras();

        lv_act_member = (XListView)findViewById(R.id.lv_act_member);
        // A missing ActivityId becomes "0"; the int is turned into a string with "" +, so an id of
        // 42 reaches the adapter as "42".
        adapter_listView_actMember = new Adapter_ListView_Act_Member(getApplicationContext(),this,"" + bundle.getInt("ActivityId",0));
        lv_act_member.setPullLoadEnable(true);
        lv_act_member.setPullRefreshEnable(true);
        lv_act_member.setXListViewListener(this);
        lv_act_member.setAdapter(adapter_listView_actMember);
        // Image loading through Universal Image Loader pauses both while the list scrolls and
        // while it flings.
        lv_act_member.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    @Override
    public void onRefresh()
    {
        adapter_listView_actMember.Reload();
    }

    @Override
    public void onLoadMore()
    {
        adapter_listView_actMember.LoadMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Codes -3 and 1 have the same effect here, as do 0 and 3: each ends the load-more spinner,
     * the first pair leaving load-more on and the second turning it off. Codes -2 and 2 end a
     * refresh instead, and any other code is ignored.
     */
    @Override
    public void sendMsg(int msg) {
        switch (msg)
        {
            case -3:
                lv_act_member.stopLoadMore();
                lv_act_member.setPullLoadEnable(true);//设置底部的小菊花转
                break;
            case -2:
                lv_act_member.stopRefresh();
                Toast.makeText(getApplicationContext(),"更新失败",Toast.LENGTH_SHORT).show();
                break;
            case -1:
                lv_act_member.stopLoadMore();//停止底部的小菊花转
                break;
            case 0:
                lv_act_member.stopLoadMore();
                lv_act_member.setPullLoadEnable(false);
                break;
            case 1:
                lv_act_member.stopLoadMore();//停止底部的小菊花转
                lv_act_member.setPullLoadEnable(true);
                break;
            case 2:
                // Timestamp is a Date, so the current time can go straight to Utils.format to
                // build the last-refresh label.
                Date dt = new Timestamp(System.currentTimeMillis());
                lv_act_member.setRefreshTime(Utils.format.format(dt));
                lv_act_member.stopRefresh();
                lv_act_member.setPullLoadEnable(true);
                break;
            case 3:
                lv_act_member.stopLoadMore();
                lv_act_member.setPullLoadEnable(false);
                break;
        }
    }

    @Override
    public void sendMsg(int msg, String content) {

    }
}
