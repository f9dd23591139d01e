/*
 * Backs a list view of the activities the user has published, fetched from a REST endpoint and
 * shown a few rows at a time. Reload or CallLiteHttpGetActivityList replaces glActivityList, fills
 * in distances from the current location fix, sorts it, resets currentCount and calls LoadMore,
 * which widens the visible window by step and reports through interactionListener.sendMsg. getView
 * binds each row by its activity status. It wires the row click to the member list and the action
 * button either to editing or to CallLiteHttpSetActivityStatus, whose success handler advances the
 * status locally and refreshes. Nothing appears until a load has succeeded, since currentCount
 * starts at 0.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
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
import com.nornelia.gulu.DataHandle.Entities.GlActivity;
import com.nornelia.gulu.DataHandle.Entities.GlActivityImage;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.Distance;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.UI.Activity.JoinedMemberActivity;
import com.nornelia.gulu.UI.Activity.PublishNewActActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_My_Published_Act extends BaseAdapter {

    /**
     * Formats the price with exactly one decimal and at least one integer digit, so 8 becomes
     * "8.0" and 12.5 stays "12.5".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");

    /**
     * Number of rows exposed to the ListView; LoadMore grows it by step and clamps it to the list
     * size, and a successful reload resets it to 0 before the first page.
     */
    private int currentCount = 0;
    // 每次加载条目的步长
    private int step = 5;

    /**
     * Replaced wholesale by each successful fetch rather than appended to, so a reload discards
     * all earlier rows.
     */
    private List<GlActivity> glActivityList = new ArrayList<GlActivity>();

    private Context context;
    private InteractionListener interactionListener;

    /**
     * Loads no data by itself; the owner must call Reload before any rows appear.
     */
    public Adapter_ListView_My_Published_Act(Context context, InteractionListener interactionListener) {

        this.context = context;
        this.interactionListener = interactionListener;
    }


    /**
     * With currentCount 10 and a list of 7 this returns 7, so getView is never asked for a
     * position past the end of glActivityList.
     */
    @Override
    public int getCount() {
        // 选择最小值，防止最后条目越界
        return Math.min(currentCount, glActivityList.size());
    }

    /**
     * Rows carry no item object; getView reads the activity straight from glActivityList by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is below getCount, which is bounded by the list size, so this lookup stays
        // in range.
        final GlActivity glActivity = glActivityList.get(position);

        final HolderView holderView;
        // Holder pattern: child views are looked up once per inflated row and cached in the tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            holderView = new HolderView();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_my_act, null);
            holderView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holderView.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);
            holderView.tv_activity_time = (TextView) convertView.findViewById(R.id.tv_activity_time);
            holderView.tv_activity_address = (TextView) convertView.findViewById(R.id.tv_activity_address);
            holderView.tv_current_people = (TextView) convertView.findViewById(R.id.tv_current_people);
            holderView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holderView.tv_act_status = (TextView) convertView.findViewById(R.id.tv_act_status);
            holderView.bt_action = (Button) convertView.findViewById(R.id.bt_action);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        GlActivityImage showImage = GlActivityImage.getCoverImage(glActivity.getImages());

        if(showImage!=null) {
            // The ImageView tag remembers the URL last requested for it, so a recycled row already
            // showing this cover is not reloaded, which avoids a flash of the placeholder on every
            // scroll.
            if (holderView.iv_pic.getTag() == null || !holderView.iv_pic.getTag().toString().equals(UrlStore.PIC_URL + showImage.getImageUrl())) {
                holderView.iv_pic.setTag(UrlStore.PIC_URL + showImage.getImageUrl());
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + showImage.getImageUrl(), holderView.iv_pic,
                        UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            }
        } else {
            // Clearing the tag makes sure that the next activity bound to this view with a cover
            // fails the comparison above and loads its image.
            holderView.iv_pic.setTag(null);
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL, holderView.iv_pic,
                    UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }

        holderView.tv_activity_name.setText(glActivity.getActivityName());
        // Shows a start–end range built from the two timestamps, each converted to text by
        // GsonUtils.
        holderView.tv_activity_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime()) + " - " + GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()));
        holderView.tv_activity_address.setText(glActivity.getActivityAddress());

        // Statuses -1 (closed) and 3 (ended) use the negative colours and hide the button. Status
        // 0 (under review) offers Edit, 1 (recruiting) offers Start and 2 (in progress) offers
        // End. Any other value matches no case and leaves the recycled row's previous texts,
        // colours and button state in place.
        switch (glActivity.getActivityStatus())
        {
            case -1:
                holderView.tv_current_people.setText("· 已参加" + glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));

                holderView.tv_act_status.setText("已关闭");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));

                holderView.bt_action.setVisibility(View.GONE);
                break;
            case 0:
                holderView.tv_current_people.setText("· 已参加" + glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));

                holderView.tv_act_status.setText("审核中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));

                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("编辑");
                break;
            case 1:
                holderView.tv_current_people.setText("· 已参加" + glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));

                holderView.tv_act_status.setText("招募中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));

                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("开始活动");
                break;
            case 2:
                holderView.tv_current_people.setText("· 已参加" + glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));

                holderView.tv_act_status.setText("进行中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));

                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("结束活动");
                break;
            case 3:
                holderView.tv_current_people.setText("· 已参加" + glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));

                holderView.tv_act_status.setText("已结束");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));

                holderView.bt_action.setVisibility(View.GONE);
                break;
        }

        //设置动作监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_JoinedMemberActivity = new Intent();
                Bundle bundle_JoinedMemberActivity = new Bundle();
                bundle_JoinedMemberActivity.putInt("ActivityId", glActivity.getActivityId());
                i_JoinedMemberActivity.putExtras(bundle_JoinedMemberActivity);
                i_JoinedMemberActivity.setClass(context, JoinedMemberActivity.class);
                i_JoinedMemberActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i_JoinedMemberActivity);
            }
        });

        // The status is read when the button is clicked, not when the row was bound, so after a
        // successful start the same button on a refreshed row triggers the stop request.
        holderView.bt_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Statuses -1 and 3 have their button hidden, so in practice only 0, 1 and 2 reach
                // here; anything else does nothing.
                switch (glActivity.getActivityStatus())
                {
                    case 0:
                        //跳转到发布活动界面，修改活动
                        bundle.putInt("ActivityId", glActivity.getActivityId());
                        intent.putExtras(bundle);
                        intent.setClass(context, PublishNewActActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 1:
                        //开始此活动
                        CallLiteHttpSetActivityStatus(glActivity);
                        break;
                    case 2:
                        //停止此活动
                        CallLiteHttpSetActivityStatus(glActivity);
                        break;
                    default:

                }
            }
        });

        return convertView;
    }


    /**
     * 上拉加载更多
     */
    public void LoadMore() {
        // 判断当前的条目数量是否已经超过原始数据总量
        if (currentCount + step > glActivityList.size()) {
            // With step 5 and a list of 7, the first call shows 5 rows and sends 1, and the second
            // clamps to 7 and sends 0. With a list of exactly 10, the second call reaches 10 and
            // still sends 1, because 10 > 10 is false, and only a third call sends 0.
            currentCount = glActivityList.size();

            notifyDataSetChanged();

            interactionListener.sendMsg(0);
        } else {
            currentCount += step;

            notifyDataSetChanged();

            interactionListener.sendMsg(1);
        }
    }

    /**
     * Fetches the list again from the server; paging restarts at the first page once the response
     * arrives.
     */
    public void Reload() {
        CallLiteHttpGetActivityList();
    }


    /**
     * Cached child views of one row, stored as the row view's tag in getView.
     */
    public class HolderView {
        public ImageView iv_pic;
        public TextView tv_activity_name;
        public TextView tv_activity_time;
        public TextView tv_activity_address;
        public TextView tv_current_people;
        public TextView tv_price;
        public TextView tv_act_status;
        public Button bt_action;
    }

    /**
     * The path segments are joined onto BASE_URL by CombineURL. The GET carries no headers or
     * parameters, and the body is deserialized into a List<GlActivity> through the TypeToken.
     */
    public void CallLiteHttpGetActivityList() {
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glactivity");
        path.add("getPublishedList");

        //设置监听器
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object entity, Response response) {
                super.onSuccess(entity, response);
                // A null body becomes an empty list, so the null checks below always pass and an
                // empty result still runs the paging and listener steps.
                glActivityList = entity != null ? (List<GlActivity>) entity : new ArrayList<GlActivity>();

                if (glActivityList != null) {
                    // Distances are computed only when the location service has a fix; without
                    // one, each activity keeps whatever actualDistance it came with.
                    if (glActivityList != null && BDLocationService.getBdLocation() != null) {
                        for (GlActivity act : glActivityList
                                ) {
                            act.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(), act.getActivityLng(), act.getActivityLat()));
                        }
                    }

                    // Uses GlActivity's own compareTo; distances are set before sorting so that
                    // they are in place if the ordering uses them.
                    Collections.sort(glActivityList);

                    // The listener first receives 2, then LoadMore sends 0 or 1. An empty result
                    // produces 2 followed by 0.
                    interactionListener.sendMsg(2);

                    // The reset must come before LoadMore; otherwise a reload would keep the old
                    // window size and could show more than the first page.
                    currentCount = 0;
                    LoadMore();

                    //请求完成时给融云SDK注入活动信息
                    GroupInfoInstance.getInstance(context).appendByActivity(glActivityList);
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Every failure reports -2 to the listener. A 401 also shows a login-timeout toast
                // and opens the login screen. A failure with no HTTP status shows a server-error
                // toast, and other status codes get nothing beyond the -2.
                interactionListener.sendMsg(-2);

                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(
                context,
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                null,
                null,
                new TypeToken<List<GlActivity>>() {
                }.getType(),
                httpListener
        );
    }

    /**
     * Reached from the action button only for status 1 or 2, which pick the startActivity or
     * stopActivity path segment. The activity id travels as a request header on a PUT, and the
     * reply is parsed as a WsResponse.
     */
    public void CallLiteHttpSetActivityStatus(final GlActivity glActivity) {
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glactivity");

        switch (glActivity.getActivityStatus()) {
            case 1:
                path.add("startActivity");
                break;
            case 2:
                path.add("stopActivity");
                break;
        }

        // The id is turned into a string by concatenation because the header map holds strings
        // only.
        Map<String, String> Headers = new HashMap<>();
        Headers.put("ActivityId", glActivity.getActivityId()+"");

        //设置监听器
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object entity, Response response) {
                super.onSuccess(entity, response);
                WsResponse wsResponse = (WsResponse)entity;

                // A result code of 200 moves the local copy from 1 to 2 or from 2 to 3 and
                // refreshes the rows, so the button label and colours update without a reload. A
                // 304 only shows a failure toast, and other codes change nothing.
                switch (wsResponse.getResultcode())
                {
                    case 200:
                        // The status is checked again when the response arrives, so a reply for an
                        // activity already moved past 1 or 2 leaves it unchanged.
                        switch (glActivity.getActivityStatus()) {
                            case 1:
                                glActivity.setActivityStatus((short) 2);
                                notifyDataSetChanged();
                                break;
                            case 2:
                                glActivity.setActivityStatus((short) 3);
                                notifyDataSetChanged();
                                break;
                        }
                        break;
                    case 304:
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Mirrors the failure handling of the list fetch, including the -2 sent to the
                // listener, even though this request changes a single activity.
                interactionListener.sendMsg(-2);

                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(
                context,
                HttpMethods.Put,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                Headers,
                null,
                new TypeToken<WsResponse>() {
                }.getType(),
                httpListener
        );
    }
}
