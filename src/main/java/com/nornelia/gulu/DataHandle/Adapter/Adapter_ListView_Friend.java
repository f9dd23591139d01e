/*
 * Lists a user's friend relations in a ListView and lets the user accept requests, start chats and
 * delete friends through REST calls. The type fixed at construction picks both the fetch endpoint
 * and how each row's action button looks and acts. userId is the viewer, and it is compared with
 * the relation's left user to tell which side may accept. The list stays empty until refresh
 * fetches it; accepting and deleting then edit the loaded relations in place and redraw. Row taps
 * and long presses act only on relations whose status is 0, opening a chat through
 * conversationListener or a delete dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlFriendRelation;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyView.CustomDialog;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.Listener.ConversationListener;
import com.nornelia.gulu.Rongyun.utils.UserInfoInstance;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_Friend extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * Replaced on each successful fetch. getView reads rows from it by position, and a successful
     * delete removes from it.
     */
    private List<GlFriendRelation> glFriendRelationList = new ArrayList<>();

    private boolean selectable = false;
    private int type;
    private int userId;
    private ConversationListener conversationListener;

    /**
     * Values for type. CURRENT_FRIEND hides the action button, PENDING_FRIEND shows accept or
     * waiting states, and BLOCK_FRIEND shows the button but gives it no click effect.
     */
    public static final int CURRENT_FRIEND = 0;
    public static final int PENDING_FRIEND = 1;
    public static final int BLOCK_FRIEND = -9999;

    /**
     * Fetches nothing; call refresh to load rows.
     */
    public Adapter_ListView_Friend(Context context, Activity activity, int type, int userId, ConversationListener conversationListener) {
        super();
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        this.conversationListener = conversationListener;
    }

    /**
     * Same as the other constructor but also sets selectable.
     */
    public Adapter_ListView_Friend(Context context, Activity activity, int type, int userId, boolean selectable, ConversationListener conversationListener) {
        super();
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        this.selectable = selectable;
        this.conversationListener = conversationListener;
    }

    /**
     * The new list replaces the old one only when the request succeeds; on failure the shown rows
     * stay as they were.
     */
    public void refresh() {
        CallLiteHttpGetFriendList();
    }

    @Override
    public int getCount() {
        return glFriendRelationList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class HolderView {

        private ImageView iv_header;
        private TextView tv_nick_name;
        private Button bt_action;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GlFriendRelation glFriendRelation = glFriendRelationList.get(position);
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_friend, null);
            holderView.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            holderView.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holderView.bt_action = (Button) convertView.findViewById(R.id.bt_action);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The avatar URL is stored as the view tag, so a recycled row that already shows it skips
        // reloading the image.
        if (holderView.iv_header.getTag() == null || !holderView.iv_header.getTag().toString().equals(UrlStore.PIC_URL + glFriendRelation.getShowUser().getHeadImage())) {
            holderView.iv_header.setTag(UrlStore.PIC_URL + glFriendRelation.getShowUser().getHeadImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glFriendRelation.getShowUser().getHeadImage(), holderView.iv_header, UIL_Options.getDisplayImageOptions(R.drawable.pc_image, R.drawable.pc_image, R.drawable.pc_image));
        }
        holderView.tv_nick_name.setText(glFriendRelation.getShowUser().getNickName());


        switch (type) {
            case CURRENT_FRIEND:
                holderView.bt_action.setVisibility(View.GONE);
                break;
            case PENDING_FRIEND:
                holderView.bt_action.setVisibility(View.VISIBLE);
                // relationWay together with userIdLeft picks the label. For way -1 the viewer who
                // is the left user gets the active accept button, for way 1 the viewer who is not
                // the left user does, and the other side sees a waiting label on the negative
                // background. Way 0 means already accepted. Example: viewer 7, left user 7, way -1
                // shows accept, while the same relation seen by the other user shows waiting.
                switch (glFriendRelation.getRelationWay()) {
                    case -1:
                        if (glFriendRelation.getUserIdLeft() == userId) {
                            holderView.bt_action.setText("接受");
                            holderView.bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                        } else {
                            holderView.bt_action.setText("待验证");
                            holderView.bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        }
                        break;
                    case 0:
                        holderView.bt_action.setText("已接受");
                        holderView.bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        break;
                    case 1:
                        if (glFriendRelation.getUserIdLeft() == userId) {
                            holderView.bt_action.setText("待验证");
                            holderView.bt_action.setBackgroundResource(R.drawable.yuanjiao_button_negative);
                        } else {
                            holderView.bt_action.setText("接受");
                            holderView.bt_action.setBackgroundResource(R.drawable.yuanjiao_button);
                        }
                        break;
                }
                break;
            case BLOCK_FRIEND:
                holderView.bt_action.setVisibility(View.VISIBLE);
                break;
        }

        // The click mirrors the label. Accept is sent only in the cases that show the accept
        // button, comparing the left user's id with userId; way 0 and the current and block types
        // do nothing.
        holderView.bt_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case PENDING_FRIEND:
                        switch (glFriendRelation.getRelationWay()) {
                            case -1:
                                if (glFriendRelation.getLeft_User().getUserId() == userId) {
                                    CallLiteHttpAcceptFriend(glFriendRelation);
                                }
                                break;
                            case 0:
                                break;
                            case 1:
                                if (glFriendRelation.getLeft_User().getUserId() != userId) {
                                    CallLiteHttpAcceptFriend(glFriendRelation);
                                }
                                break;
                        }
                        break;
                    case BLOCK_FRIEND:
                        break;
                    case CURRENT_FRIEND:
                        break;
                }

            }
        });

        // Only status 0 rows open a private chat with the shown user's getRyId value and nickname;
        // other statuses ignore the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (glFriendRelation.getRelationStatus()) {
                    case 0:
                        conversationListener.startConversation(ConversationListener.PRIVATE, glFriendRelation.getShowUser().getRyId(), glFriendRelation.getShowUser().getNickName());
                        break;
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press for status 0 rows, where the delete
                // dialog opens; false leaves the event unconsumed for other statuses.
                boolean flag = false;
                switch (glFriendRelation.getRelationStatus()) {
                    case 0:
                        deleteFriend(glFriendRelation);
                        flag = true;
                        break;
                }
                return flag;
            }
        });
        return convertView;
    }


    public void CallLiteHttpGetFriendList() {

        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glfriendrelation");
        // The second path segment follows type: getFriendList for current friends and
        // getPendingFriendList for pending ones.
        switch (type) {
            case CURRENT_FRIEND:
                path.add("getFriendList");
                break;
            case PENDING_FRIEND:
                path.add("getPendingFriendList");
                break;
        }
        HttpListener httpListener = new HttpListener<List<GlFriendRelation>>() {
            @Override
            public void onSuccess(List<GlFriendRelation> t, Response<List<GlFriendRelation>> res) {
                super.onSuccess(t, res);
                // Each relation is formatted against userId before the shared user-info cache is
                // fed and the list redrawn. A null response is an empty list.
                glFriendRelationList = t != null ? t : new ArrayList<GlFriendRelation>();
                if (glFriendRelationList != null) {
                    for (GlFriendRelation glFriendRelation : glFriendRelationList) {
                        glFriendRelation.format(userId);
                    }
                    UserInfoInstance.getInstance(context).appendByRelation(glFriendRelationList);
                    Adapter_ListView_Friend.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
            }
        };
        // No headers are sent, and the TypeToken makes the body parse as a list of
        // GlFriendRelation.
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, null, new TypeToken<List<GlFriendRelation>>() {
        }.getType(), httpListener);
    }


    //添加好友
    public void CallLiteHttpAcceptFriend(final GlFriendRelation glFriendRelation) {

        // Sends a PUT to acceptFriend with the shown user's id in a FriendId header.
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glfriendrelation");
        path.add("acceptFriend");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("FriendId", glFriendRelation.getShowUser().getUserId() + "");
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object t, Response res) {
                super.onSuccess(t, res);
                WsResponse response = (WsResponse) t;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A 200 sets status and way to 0 on the loaded relation, so after the redraw the
                // row shows as accepted and its taps open chat. A chat with the new friend then
                // starts at once. A 304 shows the server's result text, and any other code does
                // nothing.
                switch (response.getResultcode()) {
                    case 200:
                        glFriendRelation.setRelationStatus((short) 0);
                        glFriendRelation.setRelationWay((short) 0);
                        notifyDataSetChanged();
                        conversationListener.startConversation(ConversationListener.PRIVATE, glFriendRelation.getShowUser().getRyId(), glFriendRelation.getShowUser().getNickName());
                        break;
                    case 304:
                        Toast.makeText(context, response.getResult(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
            }
        };

        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Put, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<WsResponse>() {
        }.getType(), httpListener);
    }


    /**
     * Sends a PUT to deleteFriend with the shown user's id in a FriendId header; the row leaves
     * the list only on a 200 result.
     */
    public void CallLiteHttpDeleteFriend(final GlFriendRelation glFriendRelation) {

        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glfriendrelation");
        path.add("deleteFriend");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("FriendId", glFriendRelation.getShowUser().getUserId() + "");
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object t, Response res) {
                super.onSuccess(t, res);
                WsResponse response = (WsResponse) t;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (response.getResultcode()) {
                    case 200:
                        // Removes the relation passed in, which is the one the row was built from,
                        // then redraws. A 304 only shows a failure toast.
                        glFriendRelationList.remove(glFriendRelation);
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                        break;
                    case 304:
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
            }
        };
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Put, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<WsResponse>() {
        }.getType(), httpListener);
    }





    /**
     * Asks before deleting. The button set as positive only closes the dialog; the one set as
     * negative sends the delete request and then closes it.
     */
    public void deleteFriend(final GlFriendRelation glFriendRelation) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("是否删除好友？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CallLiteHttpDeleteFriend(glFriendRelation);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
