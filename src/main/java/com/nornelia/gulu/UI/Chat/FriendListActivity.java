/*
 * Shows the signed-in user's current friends and links to the new-friend requests, the group list
 * and friend search. The friend adapter is given this activity as its ConversationListener, so a
 * row can call startConversation, which opens a RongIM private or group chat by type. onClick
 * sends the two header rows and the title bar's right action to their own activities. The adapter
 * is refreshed in onResume, so the list loads on first display and again each time the user
 * returns.
 */
package com.nornelia.gulu.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Friend;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.Listener.ConversationListener;

import io.rong.imkit.RongIM;

/**
 * 好友列表页面
 */
public class FriendListActivity extends SlideBackActivity implements View.OnClickListener, ConversationListener {

    private ListView lv_friend;
    private Adapter_ListView_Friend adapter_listView_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("通讯录");
        super.setRightActionName("添加朋友");
        super.enableRightAction(true);

        lv_friend=(ListView)findViewById(R.id.lv_friend);
        // CURRENT_FRIEND mode and the stored user id, with this activity passed last as the
        // adapter's conversation callback.
        adapter_listView_friend=new Adapter_ListView_Friend(getApplicationContext(), this, Adapter_ListView_Friend.CURRENT_FRIEND, SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue(), this);
        lv_friend.setAdapter(adapter_listView_friend);
        ((RelativeLayout)findViewById(R.id.rl_new_friend)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_group)).setOnClickListener(this);
    }

    /**
     * ConversationListener接口实现，跳转到会话
     */
    @Override
    public void startConversation(short type, String targetId, String title) {
        // type is matched against the PRIVATE and GROUP constants; any other value opens nothing.
        switch (type) {
            case PRIVATE:
                RongIM.getInstance().startPrivateChat(this, targetId, title);
                break;

            case GROUP:
                RongIM.getInstance().startGroupChat(this, targetId, title);
                break;
        }
    }

    @Override
    public void onClick(View v){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // super.onClick runs first for every click, then the switch picks the target screen; each
        // case starts its activity with no extras.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_new_friend:
                intent.setClass(getApplicationContext(),NewFriendActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_group:
                intent.setClass(getApplicationContext(),GroupListActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_right_action:
                intent.setClass(getApplicationContext(), SearchFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // initView here does not call refresh, so this call also performs the first load after
        // onCreate.
        super.onResume();
        adapter_listView_friend.refresh();
    }
}
