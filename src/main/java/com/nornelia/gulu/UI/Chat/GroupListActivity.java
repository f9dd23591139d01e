/*
 * Shows the user's groups through Adapter_ListView_Group, which gets this activity as its
 * ConversationListener so it can call startConversation to open a chat. The top-right action opens
 * CreateGroupActivity. Every onResume calls the adapter's refresh, so the list is reloaded on
 * return from other screens.
 */
package com.nornelia.gulu.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Group;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.Listener.ConversationListener;

import io.rong.imkit.RongIM;

/**
 * 群聊列表页面：我的群组，点击进入群聊，长按退出群组（在适配器中），右上角发起群聊
 */
public class GroupListActivity extends SlideBackActivity implements View.OnClickListener, ConversationListener {

    private ListView lv_group;
    private Adapter_ListView_Group adapter_listView_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("群聊");
        super.setRightActionName("发起群聊");
        super.enableRightAction(true);

        lv_group = (ListView) findViewById(R.id.lv_group);
        // Passes this activity twice, once as a context and once as the ConversationListener,
        // along with the application context.
        adapter_listView_group = new Adapter_ListView_Group(this, getApplicationContext(), this);
        lv_group.setAdapter(adapter_listView_group);
    }

    /**
     * ConversationListener接口实现，跳转到会话
     */
    @Override
    public void startConversation(short type, String targetId, String title) {
        // Types other than PRIVATE and GROUP match no case and open nothing.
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
    public void onClick(View v) {
        Intent intent = new Intent();
        // Every click goes to the base class first; only the right action is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_right_action:
                intent.setClass(getApplicationContext(), CreateGroupActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so refresh is called on the first show as well
        // as on each return.
        adapter_listView_group.refresh();
    }
}
