/*
 * Lets the signed-in user name a new group chat and tick friends to include, then posts the group
 * to the server and opens its conversation. initView fills the list with an adapter built for the
 * stored user's current friends. Pressing the title bar's right action reads the name and the
 * checked rows, and only when both are present hands a GroupInfos to CallLiteHttpCreateGroup. That
 * method shows a progress dialog, posts to a URL built from UrlStore.BASE_URL and two path
 * segments, and its listener closes the dialog on either outcome. A non-null GlGroup from the
 * server is added to the GroupInfoInstance cache, and then RongIM opens the group chat with its id
 * and name.
 */
package com.nornelia.gulu.UI.Chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Group_Friend;
import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.GlGroup;
import com.nornelia.gulu.DataHandle.Entities.GroupInfos;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.ProgressDialogUtils;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组页面
 */
public class CreateGroupActivity extends SlideBackActivity implements View.OnClickListener {

    private EditText et_group_name;
    private ListView lv_friend;
    /**
     * Taken from the adapter on each confirm press; only rows whose isChecked() is true contribute
     * member ids.
     */
    private List<GlFriendRelation> glFriendRelationList;
    private Adapter_ListView_Group_Friend adapter_listView_group_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        initView();
    }

    public void initView(){
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("发起群聊");
        super.setRightActionName("确认");
        super.enableRightAction(true);

        et_group_name=(EditText)findViewById(R.id.et_group_name);
        lv_friend=(ListView)findViewById(R.id.lv_friend);
        // The adapter uses CURRENT_FRIEND mode and the user id read from shared preferences. The
        // id is unboxed with intValue(), so a stored user with a null id throws a
        // NullPointerException here.
        adapter_listView_group_friend=new Adapter_ListView_Group_Friend(getApplicationContext(), this, Adapter_ListView_Group_Friend.CURRENT_FRIEND, SharedPreferencesUtils.getUserFromShared(getApplicationContext()).getUserId().intValue());
        lv_friend.setAdapter(adapter_listView_group_friend);
        // In this class refresh() is called only here, once, during initView.
        adapter_listView_group_friend.refresh();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_right_action:
                String groupName=et_group_name.getText().toString();
                // An empty name stops here with a "please enter the group chat name" toast, and
                // the member check is skipped.
                if(groupName!=null&&!groupName.equals("")){
                    List<Integer> memberIds=new ArrayList<>();
                    glFriendRelationList=adapter_listView_group_friend.getGlFriendRelationList();
                    for(GlFriendRelation glFriendRelation:glFriendRelationList){
                        if(glFriendRelation.isChecked()){
                            // Each checked row adds the id of its getShowUser(). With three rows
                            // of which two are checked, memberIds holds two ids in list order.
                            memberIds.add(glFriendRelation.getShowUser().getUserId());
                        }
                    }
                    // If no row is checked, no request is sent and a "please select group members"
                    // toast is shown instead.
                    if(memberIds.size()!=0) {
                        GroupInfos groupInfos = new GroupInfos(groupName,memberIds);
                        this.CallLiteHttpCreateGroup(groupInfos);
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"请勾选群成员",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"请输入群聊名称",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void CallLiteHttpCreateGroup(GroupInfos groupInfos){
        // Both onSuccess and onFailure dismiss this dialog, so it closes whichever way the request
        // ends.
        ProgressDialogUtils.showProgressDialog(this, "提交中");

        // These segments are joined onto BASE_URL by CombineURL to form the create-group endpoint.
        ArrayList<String> path=new ArrayList<>();
        path.add("entities.glgrouprelation");
        path.add("createGroup");

        HttpListener httpListener=new HttpListener<GlGroup>() {
            @Override
            public void onSuccess(GlGroup glGroup, Response response) {
                super.onSuccess(glGroup, response);
                ProgressDialogUtils.dismissProgressDialog();
                // A successful HTTP call can still yield a null GlGroup; in that case a "creation
                // failed" toast appears and no chat opens.
                if(glGroup!=null){
                    // The new group goes into the GroupInfoInstance cache before RongIM is asked
                    // to open its chat.
                    GroupInfoInstance.getInstance(getApplicationContext()).appendByGroup(glGroup);
                    RongIM.getInstance().startGroupChat(CreateGroupActivity.this,glGroup.getGroupId(),glGroup.getGroupName());
                }
                else{
                    Toast.makeText(getApplicationContext(),"创建失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                ProgressDialogUtils.dismissProgressDialog();
                Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
            }
        };

        // POST with no headers and groupInfos as the body; the reply is parsed into GlGroup.class.
        LiteHttpRestfulWebService.CallWebService(getApplicationContext(), HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, groupInfos, GlGroup.class, httpListener);
    }
}
