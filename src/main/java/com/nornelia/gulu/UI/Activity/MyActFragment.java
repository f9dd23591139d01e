/*
 * Shows one list whose content depends on type: 0 binds a published-activities adapter and 1 a
 * joined-activities adapter, and both drive the same pull-to-refresh XListView. The type is fixed
 * at construction, stored in the arguments, and read back in initView, so a fragment rebuilt by
 * the system keeps its kind. onResume reloads the adapter each time the fragment comes back to the
 * foreground, and the pull gestures call Reload or LoadMore. Integer codes in sendMsg end the
 * spinners and switch load-more on or off.
 */
package com.nornelia.gulu.UI.Activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_My_Joined_Act;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_My_Published_Act;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.sql.Timestamp;
import java.util.Date;

public class MyActFragment extends Fragment implements InteractionListener,XListView.IXListViewListener {

    private XListView lv_act;
    private Adapter_ListView_My_Published_Act adapter_listView_my_published_act;
    private Adapter_ListView_My_Joined_Act adapter_listView_my_joined_act;
    /**
     * Set by the one-argument constructor, which also keeps it as an argument for a fragment the
     * system rebuilds through the no-argument constructor.
     */
    private int type = 0;

    /**
     * Leaves type at 0 until initView reads it from the arguments; with no arguments at all, the
     * fragment shows the published list.
     */
    public MyActFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyActFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the root layout parameters in the layout file are not
        // applied from container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_act, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Reading the argument here, and not only in the constructor, is what gives a restored
        // fragment its type back.
        if (getArguments() != null) type = getArguments().getInt("type");
        lv_act = (XListView) view.findViewById(R.id.lv_act);
        getActivityList();
    }

    /**
     * Each call builds a fresh adapter bound to getActivity() and to this fragment. Only the
     * adapter that matches type is created, so the other adapter field stays null.
     */
    private void getActivityList() {
        switch (type) {
            case 0:
                adapter_listView_my_published_act = new Adapter_ListView_My_Published_Act(getActivity(),this);
                lv_act.setAdapter(adapter_listView_my_published_act);
                lv_act.setPullLoadEnable(true);
                lv_act.setPullRefreshEnable(true);
                lv_act.setXListViewListener(this);
                lv_act.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                break;
            case 1:
                adapter_listView_my_joined_act = new Adapter_ListView_My_Joined_Act(getActivity(),this);
                lv_act.setAdapter(adapter_listView_my_joined_act);
                lv_act.setPullLoadEnable(true);
                lv_act.setPullRefreshEnable(true);
                lv_act.setXListViewListener(this);
                lv_act.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void sendMsg(int msg) {
        // Codes -1, 0 and 1 end the load-more spinner, with 0 turning load-more off and 1 turning
        // it on. Codes -2 and 2 end a refresh, and 2 also stamps the current time on the list.
        // Other codes do nothing.
        switch (msg) {
            case -2:
                lv_act.stopRefresh();
                Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                lv_act.stopLoadMore();//停止底部的小菊花转
                break;
            case 0:
                lv_act.stopLoadMore();
                lv_act.setPullLoadEnable(false);
                break;
            case 1:
                lv_act.stopLoadMore();//停止底部的小菊花转
                lv_act.setPullLoadEnable(true);
                break;
            case 2:
                Date dt = new Timestamp(System.currentTimeMillis());
                lv_act.setRefreshTime(Utils.format.format(dt));
                lv_act.stopRefresh();
                lv_act.setPullLoadEnable(true);
                break;
        }
    }

    @Override
    public void sendMsg(int msg, String content) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume, so the adapter for this type already exists at this
        // point. Reloading here refreshes the list each time the fragment resumes, including right
        // after it is first created.
        switch (type)
        {
            case 0:
                adapter_listView_my_published_act.Reload();
                break;
            case 1:
                adapter_listView_my_joined_act.Reload();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        switch (type)
        {
            case 0:
                adapter_listView_my_published_act.Reload();
                break;
            case 1:
                adapter_listView_my_joined_act.Reload();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        switch (type)
        {
            case 0:
                adapter_listView_my_published_act.LoadMore();
                break;
            case 1:
                adapter_listView_my_joined_act.LoadMore();
                break;
        }
    }
}
