/*
 * Shows the groups the user belongs to as list rows, loaded from a REST endpoint, and lets the
 * user open or leave each group. Calling reLoad or refresh sends a GET whose result replaces the
 * whole list, then redraws the rows. Tapping a row hands the group id to the ConversationListener
 * to open a group conversation. Long-pressing a row opens a confirmation dialog, and confirming
 * sends a PUT that leaves the group; a 200 result triggers a fresh GET so the row disappears.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlGroupRelation;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyView.CustomDialog;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.Listener.ConversationListener;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_Group extends BaseAdapter{
    private Context context;
    private Activity activity;
    /**
     * Starts empty, so the list shows no rows until the first fetch succeeds; each successful
     * response replaces this reference rather than adding to it.
     */
    private List<GlGroupRelation> glGroupRelationList = new ArrayList<>();
    private ConversationListener conversationListener;

    public Adapter_ListView_Group(Activity activity, Context context, ConversationListener conversationListener){
        this.activity = activity;
        this.context = context;
        this.conversationListener = conversationListener;
    }

    @Override
    public int getCount() {
        // Follows the current list, so this is zero before any fetch has succeeded.
        return glGroupRelationList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final GlGroupRelation glGroupRelation = glGroupRelationList.get(i);
        HolderView holderView;
        // View-holder pattern: a new row is inflated and its children looked up once, then cached
        // in the tag; a recycled row reads the cached holder instead of calling findViewById
        // again.
        if (view == null){
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_listview_group,null);
            holderView.iv_header = view.findViewById(R.id.iv_header);
            holderView.tv_group_name = view.findViewById(R.id.tv_group_name);
            view.setTag(holderView);
        }else{
            holderView = (HolderView)view.getTag();
        }

        holderView.tv_group_name.setText(glGroupRelation.getGlGroup().getGroupName());

        // Both listeners are set again on every bind, so a recycled row acts on the group now at
        // this position rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the GROUP conversation type with this row's group id and an empty third
                // argument.
                conversationListener.startConversation(ConversationListener.GROUP, glGroupRelation.getGlGroup().getGroupId(), "");
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                quitGroup(i,glGroupRelation.getGlGroup().getGroupId());

                // Returning true consumes the long press, so the row's click listener does not
                // also fire and open the conversation.
                return true;
            }
        });
        return view;
    }

    public void reLoad(){
        CallLiteHttpGetGroupList();
    }

    public void refresh(){
        CallLiteHttpGetGroupList();
    }

    public class HolderView{
        private ImageView iv_header;
        private TextView tv_group_name;
    }

    /**
     * Builds the URL from BASE_URL and two path segments, then sends a GET with no headers or
     * body. The TypeToken carries the full List<GlGroupRelation> type through to Gson, because a
     * plain class literal would lose the element type.
     */
    public void CallLiteHttpGetGroupList(){

        List<String> path = new ArrayList<>();
        path.add("entities.glgrouprelation");
        path.add("getGroupList");
        HttpListener httpListener= new HttpListener<List<GlGroupRelation>>(){
            @Override
            public void onSuccess(List<GlGroupRelation> glGroupRelations, Response<List<GlGroupRelation>> response) {
                super.onSuccess(glGroupRelations, response);
                glGroupRelationList = glGroupRelations;
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(HttpException e, Response<List<GlGroupRelation>> response) {
                // A failed request only reaches the base listener, so the rows already on screen
                // stay as they were.
                super.onFailure(e, response);
            }
        };
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get,LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),null,null,
                new TypeToken<List<GlGroupRelation>>(){}.getType(),httpListener);

    }

    /**
     * Sends the group id as a request header rather than in the body, using PUT, and reads the
     * reply as a single WsResponse.
     */
    public void CallLiteHttpQuitGroup(final int i,String GroupId){

        List<String> path = new ArrayList<>();
        path.add("entities.glgrouprelation");
        path.add("quitGroup");
        Map<String,String> Headers = new HashMap<>();
        Headers.put("GroupId", GroupId);
        HttpListener httpListener= new HttpListener<WsResponse>(){
            @Override
            public void onSuccess(WsResponse wsResponse, Response<WsResponse> response) {
                super.onSuccess(wsResponse, response);
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                // A 200 result shows the server's message and refetches the list. A 304, 401 or
                // 404 result shows the message only, and any other code produces no feedback.
                switch (wsResponse.getResultcode()){
                    case 200:
                        Toast.makeText(context,wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        reLoad();
                        break;
                    case 304:
                        Toast.makeText(context,wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(context,wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                    case 404:
                        Toast.makeText(context,wsResponse.getResult(),Toast.LENGTH_SHORT).show();
                        break;
                }

            }
            @Override
            public void onFailure(HttpException e, Response<WsResponse> response) {
                super.onFailure(e, response);
                // Covers transport or server errors, where no WsResponse was decoded, so a fixed
                // message is shown instead.
                Toast.makeText(context,"服务器异常",Toast.LENGTH_SHORT).show();
            }
        };
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Put,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),
                Headers,null,WsResponse.class,httpListener);
    }

    public void quitGroup(final int i,final String GroupId){
        // Built with the Activity rather than the plain Context, because a dialog needs an
        // activity window to attach to.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("是否退出群聊？");
        builder.setTitle("提示");
        // The positive button only closes the dialog.
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button is the one that sends the quit request. The dialog closes at once
        // and the reply arrives later through the listener.
        builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                CallLiteHttpQuitGroup(i,GroupId);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
