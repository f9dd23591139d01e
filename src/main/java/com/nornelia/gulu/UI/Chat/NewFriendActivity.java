/*
 * Lists the signed-in user's pending friend requests with the same friend adapter as the contacts
 * screen, but in PENDING_FRIEND mode. The adapter is given this activity as its
 * ConversationListener, and startConversation opens a RongIM private or group chat for the type it
 * receives; other types do nothing. The list is refreshed in onResume, not in initView, so it
 * loads on first display and again on every return.
 */
package com.nornelia.gulu.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Friend;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.Listener.ConversationListener;

import io.rong.imkit.RongIM;

/**
 * 新朋友页面
 */
public class NewFriendActivity extends SlideBackActivity implements View.OnClickListener, ConversationListener {

    private ListView lv_friend;
    private Adapter_ListView_Friend adapter_listView_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("新的朋友");

        lv_friend=(ListView)findViewById(R.id.lv_friend);
        // Same constructor as the contacts list; only the PENDING_FRIEND mode differs, with this
        // activity as the conversation callback.
        adapter_listView_friend=new Adapter_ListView_Friend(getApplicationContext(), this, Adapter_ListView_Friend.PENDING_FRIEND, SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue(), this);
        lv_friend.setAdapter(adapter_listView_friend);
    }

    @Override
    public void onClick(View v){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        super.onClick(v);
        switch (v.getId()){

        }
    }

    /**
     * ConversationListener接口实现，跳转到会话
     */
    @Override
    public void startConversation(short type, String targetId, String title) {
        // PRIVATE opens a one-to-one chat and GROUP a group chat, both titled with the given
        // title; other values fall through.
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
    protected void onResume() {
        super.onResume();
        adapter_listView_friend.refresh();
    }
}
