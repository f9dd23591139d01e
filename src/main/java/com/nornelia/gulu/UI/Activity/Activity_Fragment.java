/*
 * Lists recruiting activities in a pull-to-refresh list whose data and paging live in
 * Adapter_ListView_Activity. Pull gestures call the adapter's Reload or LoadMore. The adapter
 * reports each outcome back through sendMsg, which stops the spinners and turns pull-to-load on or
 * off. Tapping the search bar opens SearchActivity set to search activities.
 */
package com.nornelia.gulu.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Activity;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 活动页：招募中的活动列表，下拉刷新、上拉加载更多，搜索栏按活动搜索。
 * The adapter fetches the list when it is created; a pull-down fetches it again.
 */
public class Activity_Fragment extends Fragment implements InteractionListener, XListView.IXListViewListener, View.OnClickListener {

    private XListView lv_activity;
    private Adapter_ListView_Activity adapter_listView_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_activity, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((RelativeLayout) view.findViewById(R.id.rl_search)).setOnClickListener(this);
        lv_activity = (XListView) view.findViewById(R.id.lv_activity);
        // The fragment passes itself as the InteractionListener, so the adapter's results arrive
        // in sendMsg below.
        adapter_listView_activity = new Adapter_ListView_Activity(getActivity(), this);
        lv_activity.setAdapter(adapter_listView_activity);
        lv_activity.setPullLoadEnable(true);
        lv_activity.setPullRefreshEnable(true);
        lv_activity.setXListViewListener(this);
        // Image loading pauses while the list scrolls or flings and resumes when it settles.
        lv_activity.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_search:
                // The search screen is told through the "Type" extra, put as a short, to search
                // activities.
                bundle.putShort("Type", SearchActivity.TYPE_ACTIVITY);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Same codes as MyActFragment: -2 failed refresh, -1/1 load more ended, 0 no more rows, 2 refreshed.
     */
    @Override
    public void sendMsg(int msg) {
        switch (msg) {
            case -2:
                lv_activity.stopRefresh();
                Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                lv_activity.stopLoadMore();//停止底部的小菊花转
                break;
            case 0:
                lv_activity.stopLoadMore();
                // No more rows, so the footer stops and pull-to-load stays off until code 1 or a
                // successful refresh (code 2) turns it back on.
                lv_activity.setPullLoadEnable(false);
                break;
            case 1:
                lv_activity.stopLoadMore();//停止底部的小菊花转
                lv_activity.setPullLoadEnable(true);
                break;
            case 2:
                // Timestamp is a Date, so the current time formats through the shared Utils.format
                // pattern for the header's last-refresh label.
                Date dt = new Timestamp(System.currentTimeMillis());
                lv_activity.setRefreshTime(Utils.format.format(dt));
                lv_activity.stopRefresh();
                lv_activity.setPullLoadEnable(true);
                break;
        }
    }

    @Override
    public void sendMsg(int msg, String content) {

    }

    @Override
    public void onRefresh() {
        // The header keeps spinning until sendMsg receives 2 or -2, the only codes that call
        // stopRefresh.
        adapter_listView_activity.Reload();
    }

    @Override
    public void onLoadMore() {
        // The footer spinner keeps turning until sendMsg receives -1, 0 or 1.
        adapter_listView_activity.LoadMore();
    }
}
