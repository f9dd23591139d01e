/*
 * Binds one shop's comments to Adapter_ListView_Comment and turns list gestures into adapter
 * calls: a pull-down calls Reload and a pull-up calls LoadMore. The spinners stop only when
 * sendMsg receives a matching code. The comment total arrives through the two-argument sendMsg and
 * replaces the fixed title.
 */
package com.nornelia.gulu.UI.Comment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Comment;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.sql.Timestamp;
import java.util.Date;

/**
 * All comments of one shop ("ShopId" extra) with pull-to-refresh and pull-to-load; the adapter
 * reports each load's outcome back through sendMsg, and the total as the title.
 */
public class CommentListActivity extends SlideBackActivity implements XListView.IXListViewListener, View.OnClickListener, InteractionListener {

    private XListView lv_comment;
    private Adapter_ListView_Comment adapter_listView_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        // This title holds only until the adapter sends the count through sendMsg(0, text).
        super.setTitle("评论");
        initCommentList();
    }

    private void initCommentList() {
        // A missing "ShopId" key falls back to 0, which is passed to the adapter unchanged.
        Bundle bundle = getIntent().getExtras();

        lv_comment = (XListView) findViewById(R.id.lv_comment);
        // Index 0: the whole list from the first comment; the adapter pages it 5 rows at a time.
        adapter_listView_comment = new Adapter_ListView_Comment(getApplicationContext(), bundle.getInt("ShopId", 0), 0, this);
        lv_comment.setPullLoadEnable(true);
        lv_comment.setPullRefreshEnable(true);
        lv_comment.setXListViewListener(this);
        lv_comment.setAdapter(adapter_listView_comment);
        // Scrolling and flinging pause image loading until the list settles.
        lv_comment.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onRefresh() {
        // The header keeps spinning until sendMsg receives 2 or -2.
        adapter_listView_comment.Reload();
    }

    @Override
    public void onLoadMore() {
        adapter_listView_comment.LoadMore();
    }

    @Override
    public void onClick(View v) {
        // Only defers to the base class; this screen adds no click targets of its own.
        super.onClick(v);
    }

    /**
     * Same codes as JoinedMemberActivity: -2/2 end a refresh, -3/-1/0/1/3 end a load more, and
     * 0/3 turn off pull-to-load.
     */
    @Override
    public void sendMsg(int msg) {
        switch (msg) {
            // -3 ends a load more but keeps pull-to-load on, unlike 0 and 3.
            case -3:
                lv_comment.stopLoadMore();
                lv_comment.setPullLoadEnable(true);
                break;
            case -2:
                lv_comment.stopRefresh();
                // A failed refresh leaves pull-to-load as it was; only a successful refresh (2)
                // turns it back on.
                Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                lv_comment.stopLoadMore();//停止底部的小菊花转
                break;
            case 0:
                lv_comment.stopLoadMore();
                lv_comment.setPullLoadEnable(false);
                break;
            case 1:
                lv_comment.stopLoadMore();//停止底部的小菊花转
                lv_comment.setPullLoadEnable(true);
                break;
            case 2:
                // The header's last-refresh label gets the current time through Utils.format
                // before the spinner stops.
                Date dt = new Timestamp(System.currentTimeMillis());
                lv_comment.setRefreshTime(Utils.format.format(dt));
                lv_comment.stopRefresh();
                lv_comment.setPullLoadEnable(true);
                break;
            // 3 behaves the same as 0: the footer stops and pull-to-load is turned off.
            case 3:
                lv_comment.stopLoadMore();
                lv_comment.setPullLoadEnable(false);
                break;
        }
    }

    /**
     * 0 carries the total, e.g. "评论(7条)", shown as the title.
     */
    @Override
    public void sendMsg(int msg, String content) {
        // Text sent with any other code is ignored.
        switch (msg) {
            case 0:
                super.setTitle(content);
                break;
        }
    }
}
