/*
 * Shows the activities the current user has joined as ListView rows, fetched with a GET request
 * and revealed five at a time. The constructor starts the fetch. On success the list is replaced,
 * each entry gets its distance from the current location when one is known, the list is sorted,
 * currentCount is reset and LoadMore reveals the first page. A row's button, for status 0 or 1,
 * sends a PUT exit request, and a result code of 200 triggers Reload. glActivityList and
 * currentCount are shared state: network callbacks replace them, and getCount and getView read
 * them.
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
import com.nornelia.gulu.UI.Activity.ActDetailActivity;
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

public class Adapter_ListView_My_Joined_Act extends BaseAdapter {
    /**
     * Formats prices with at least one integer digit and exactly one decimal, e.g. 8 becomes "8.0"
     * and 12.34 becomes "12.3".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");
    private Context context;
    private InteractionListener interactionListener;
    /**
     * Number of rows revealed so far; LoadMore raises it by step, capped at the list size, and a
     * successful fetch resets it to 0.
     */
    private int currentCount = 0;
    private int step = 5;
    private List<GlActivity> glActivityList = new ArrayList<>();

    /**
     * The fetch starts before interactionListener is assigned, and both fetch callbacks call
     * interactionListener.sendMsg, so they depend on running after this constructor has returned.
     */
    public Adapter_ListView_My_Joined_Act(Context context, InteractionListener interactionListener) {
        this.context = context;
        CallLiteHttpGetActivityList();
        this.interactionListener = interactionListener;
    }

    @Override
    public int getCount() {
        // The min keeps the count within the current list, e.g. currentCount 10 with a freshly
        // fetched list of 7 gives 7.
        return Math.min(currentCount,glActivityList.size());
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId identifies a row; each row's data is reached through the
        // glActivity captured by the click listeners in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Safe to index because ListView only asks for positions below getCount, which never
        // exceeds the list size.
        final GlActivity glActivity = glActivityList.get(position);
        final HolderView holderView;
        // View-holder reuse: findViewById runs only when a row is first inflated, and recycled
        // rows fetch their cached views from the tag.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_my_act, null);
            holderView.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
            holderView.tv_activity_name = (TextView)convertView.findViewById(R.id.tv_activity_name);
            holderView.tv_activity_time = (TextView)convertView.findViewById(R.id.tv_activity_time);
            holderView.tv_activity_address = (TextView)convertView.findViewById(R.id.tv_activity_address);
            holderView.tv_current_people = (TextView)convertView.findViewById(R.id.tv_current_people);
            holderView.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            holderView.tv_act_status = (TextView)convertView.findViewById(R.id.tv_act_status);
            holderView.bt_action = (Button) convertView.findViewById(R.id.bt_action);
            convertView.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }

        //活动封面
        GlActivityImage coverImage = GlActivityImage.getCoverImage(glActivity.getImages());
        //加载活动封面,如果存在活动封面就加载活动封面,如果不存在就加载默认图片
        if (coverImage != null) {
            //如果上一次载入的图片URL和这一次的图片URL相同,就跳过图片加载
            if (holderView.iv_pic.getTag() != null && holderView.iv_pic.getTag().toString().equals(UrlStore.PIC_URL + coverImage.getImageUrl())) {
                // Do Nothing.
            } else {
                // The tag records the URL now shown, so rebinding a recycled row with the same
                // cover skips the reload.
                holderView.iv_pic.setTag(UrlStore.PIC_URL + coverImage.getImageUrl());
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + coverImage.getImageUrl(), holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            }
        } else {
            // Clearing the tag ensures a later cover bound to this view is never mistaken for one
            // already loaded; the base URL alone is requested and the ic_launcher options supply
            // the placeholder image.
            holderView.iv_pic.setTag(null);
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL, holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }

        holderView.tv_activity_name.setText(glActivity.getActivityName());
        // Start and stop timestamps are each converted by GsonUtils and joined with " - ".
        holderView.tv_activity_time.setText( GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime()) + " - " + GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()) );
        holderView.tv_activity_address.setText(glActivity.getActivityAddress());

        //活动状态(下面是返回不同的枚举值的判断,看情况使用)
        // -1(已关闭)0(审核中)1(招募中)2(进行中)3(已结束)
        switch (glActivity.getActivityStatus()) {
            // Cases -1 and 3 use the negative colours and hide the button; 0, 1 and 2 use the
            // positive colours, and only 0 and 1 show the "退出活动" button. A status outside -1..3
            // sets nothing, so a recycled row keeps the previous row's text, colours and button
            // state.
            case -1:
                holderView.tv_current_people.setText("· 已参加" +  glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));
                holderView.tv_act_status.setText("已关闭");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                break;
            case 0:
                holderView.tv_current_people.setText("· 已参加" +  glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));
                holderView.tv_act_status.setText("审核中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("退出活动");
                break;
            case 1:
                holderView.tv_current_people.setText("· 已参加" +  glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));
                holderView.tv_act_status.setText("招募中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("退出活动");
                break;
            case 2:
                holderView.tv_current_people.setText("· 已参加" +  glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.positivePriceTextColor));
                holderView.tv_act_status.setText("进行中");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                break;
            case 3:
                holderView.tv_current_people.setText("· 已参加" +  glActivity.getCurrentNum() + "· 人数上限" + glActivity.getLimitNum());
                holderView.tv_current_people.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
                holderView.tv_price.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));
                holderView.tv_act_status.setText("已结束");
                holderView.tv_act_status.setTextColor(context.getResources().getColor(R.color.negativeActTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                break;
        }


        // Listeners are reattached on every bind so they capture this position's glActivity rather
        // than the one a recycled view showed before. FLAG_ACTIVITY_NEW_TASK is required when
        // context is not an Activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityId", glActivity.getActivityId());
                intent.putExtras(bundle);
                intent.setClass(context, ActDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holderView.bt_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The status is read again at click time; only 0 and 1 send the exit request,
                // matching the statuses that show the button.
                switch (glActivity.getActivityStatus()) {
                    // -1(已关闭)0(审核中)1(招募中)2(进行中)3(已结束)
                    case 0:
                        CallLiteHttpSetMyOrderStatus(glActivity);
                        break; // 审核中
                    case 1:
                        CallLiteHttpSetMyOrderStatus(glActivity);
                        break; // 招募中
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * 可复用ViewHolder
     */
    public class HolderView{
        public ImageView iv_pic;//图片
        public TextView tv_activity_name;//活动名称
        public TextView tv_activity_time;//活动时间
        public TextView tv_activity_address;//活动地址
        public TextView tv_price;//活动价格
        public TextView tv_current_people;//活动人数和人数
        public TextView tv_act_status;//活动状态
        public Button bt_action;//操作按钮
    }

    /**
     * Reveals the next step rows and tells the listener whether more remain: 1 when a full step
     * was added, 0 when the list ran out. With 12 items and step 5, calls give 5 (1), 10 (1), then
     * 12 (0), and every further call stays at 12 and sends 0. An empty list gives 0 and sends 0 at
     * once.
     */
    public void LoadMore() {
        if (currentCount + step > glActivityList.size()) {
            currentCount = glActivityList.size();
            this.notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else {
            currentCount += step;
            this.notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }

    /**
     * A successful fetch shows the first page again.
     */
    public void Reload() {
        // Refetches the whole list; the success callback replaces glActivityList and resets
        // paging.
        CallLiteHttpGetActivityList();
    }

    /**
     * Path segments are appended to BASE_URL and the response is parsed into a List<GlActivity>
     * through the TypeToken type.
     */
    public void CallLiteHttpGetActivityList() {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        path.add("getJoinedList");

        HttpListener httpListener = new HttpListener<List<GlActivity>>() {
            @Override
            public void onSuccess(List<GlActivity> resultList, Response<List<GlActivity>> response) {
                super.onSuccess(resultList, response);
                // A null result becomes an empty list, so the steps below and getCount always work
                // on a non-null list.
                glActivityList = resultList != null ? resultList : new ArrayList<GlActivity>();
                if (glActivityList != null) {
                    if (glActivityList != null && BDLocationService.getBdLocation() != null) {
                        for (GlActivity act : glActivityList) {
                            // Distances are filled in only when a location fix exists; otherwise
                            // each entry keeps whatever actual distance it already had.
                            act.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(), act.getActivityLng(), act.getActivityLat()));
                        }
                    }
                    // Ordering comes from GlActivity's own compareTo.
                    Collections.sort(glActivityList);

                    // Code 2 is sent before paging, so the listener receives 2 followed by the 1
                    // or 0 from LoadMore.
                    interactionListener.sendMsg(2);

                    //加载数据
                    currentCount = 0;
                    // Paging restarts from zero so LoadMore shows exactly the first page of the
                    // new list, after which the list is passed to GroupInfoInstance.
                    LoadMore();

                    /* 刷新群组 */
                    GroupInfoInstance.getInstance(context).appendByActivity(glActivityList);
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Every failure sends -2 first. Status 401 shows "登录超时" and opens the login
                // screen; other statuses are silent; a response with no status shows "服务器异常".
                interactionListener.sendMsg(-2);
                if (response.getHttpStatus()!=null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(context,
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,
                        path),
                null,
                null,
                new TypeToken<List<GlActivity>>() {
                }.getType(), httpListener);
    }

    /**
     * Exits the given activity. Only status 0 or 1 appends "exitActivity"; for any other status
     * the request goes to the "entities.glactivity" segment alone.
     */
    public void CallLiteHttpSetMyOrderStatus(final GlActivity glActivity) {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        switch (glActivity.getActivityStatus()) {
            // -1(已关闭)0(审核中)1(招募中)2(进行中)3(已结束)
            case 0:
                path.add("exitActivity");
                break; // 审核中
            case 1:
                path.add("exitActivity");
                break; // 招募中
            default:
                break;
        }

        Map<String,String> Headers = new HashMap<>();
        // The activity id travels as a request header, converted to a string by concatenation.
        Headers.put("ActivityId", glActivity.getActivityId()+"");

        HttpListener httpListener = new HttpListener<WsResponse>() {
            @Override
            public void onSuccess(WsResponse ws_response, Response<WsResponse> response) {
                super.onSuccess(ws_response, response);
                // Result code 200 reloads the list when the captured activity's status is 0 or 1,
                // so the row leaves the list or refreshes; 304 shows "操作失败"; any other code does
                // nothing.
                switch (ws_response.getResultcode()) {
                    case 200:
                        switch (glActivity.getActivityStatus()) {
                            case 0:
                                Reload();
                                break; // 审核中
                            case 1:
                                Reload();
                                break; // 招募中
                            default:
                                break;
                        }
                        break;
                    case 304:
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Failure handling matches the list fetch: -2 to the listener, and a 401 sends the
                // user to login.
                interactionListener.sendMsg(-2);
                if (response.getHttpStatus()!=null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A PUT carrying the ActivityId header, whose reply is parsed into a WsResponse.
        LiteHttpRestfulWebService.CallWebService(context,
                HttpMethods.Put,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,
                        path),
                Headers,
                null,
                new TypeToken<WsResponse>() {
                }.getType(), httpListener);
    }
}
