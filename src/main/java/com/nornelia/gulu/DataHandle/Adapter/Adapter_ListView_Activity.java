/*
 * Lists the activities that are currently recruiting, five rows at a time. Each row shows up to
 * three pictures, the name, the time range, the address, the head count and the price. The
 * constructor starts the fetch. On success the callback sets each activity's distance from the
 * current location when one is known, sorts the list, resets the paging count, shows the first
 * page through LoadMore and passes the list to GroupInfoInstance. getCount is capped by
 * currentCount, which LoadMore raises by step, and tapping a row opens the detail screen for that
 * activity.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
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
import com.nornelia.gulu.DataHandle.Entities.GlActivity;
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
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adapter_ListView_Activity extends BaseAdapter {
    private Context context;
    private List<GlActivity> glActivityList = new ArrayList<>();
    private InteractionListener interactionListener;
    /**
     *
     * listView分页
     */
    private int currentCount = 0;		// 记录当前条目总数
    /**
     * step is the page size; currentCount only grows in LoadMore and returns to zero on each
     * successful fetch.
     */
    private int step = 5;				// 每步长数
    DecimalFormat df = new DecimalFormat("#####0.00");
    public Adapter_ListView_Activity(Context context, InteractionListener interactionListener) {
        this.context = context;
        CallLiteHttpGetRecruitingList();
        this.interactionListener = interactionListener;
    }

    @Override
    public int getCount() {
        // Taking the minimum keeps every position the list view asks for inside glActivityList.
        return Math.min(currentCount, glActivityList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Ids of the three picture slots in the row layout. HolderView.iv_pic is filled in the same
     * order, so slot i always matches iv_id[i].
     */
    private int [] iv_id = {R.id.iv_pic_1, R.id.iv_pic_2, R.id.iv_pic_3};
    public class HolderView {
        public ImageView [] iv_pic = new ImageView[3];
        public TextView tv_activity_name;
        public TextView tv_activity_time;
        public TextView tv_activity_address;
        public TextView tv_current_people;
        public TextView tv_price;
    }
    @Override
    public View getView(final int position, View currentView, ViewGroup parent) {
        HolderView holderView;
        final GlActivity glActivity = glActivityList.get(position);
        if (currentView == null) {
            holderView = new HolderView();
            currentView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_activity, null);
            for (int i = 0; i < 3; i ++) {
                holderView.iv_pic[i] = (ImageView)currentView.findViewById(iv_id[i]);
            }

            holderView.tv_activity_name = (TextView)currentView.findViewById(R.id.tv_activity_name);
            holderView.tv_activity_time = (TextView)currentView.findViewById(R.id.tv_activity_time);
            holderView.tv_activity_address = (TextView)currentView.findViewById(R.id.tv_activity_address);
            holderView.tv_current_people = (TextView)currentView.findViewById(R.id.tv_current_people);
            holderView.tv_price = (TextView)currentView.findViewById(R.id.tv_price);
            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }
        // Only as many slots as the activity has images are filled, at most three. A slot whose
        // tag already equals the picture URL is not reloaded.
        for (int i = 0; i < Math.min(iv_id.length, glActivity.getImages().size()); i ++) {
            if (holderView.iv_pic[i].getTag() != null && holderView.iv_pic[i].getTag().toString().equals(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl())) {

            } else {
                holderView.iv_pic[i].setTag(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl());
                ImageAware iaw = new ImageViewAware(holderView.iv_pic[i], false);
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl(), iaw, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            }
        }
        // Slots beyond the image count are cleared, both tag and bitmap, so a recycled row does
        // not keep pictures from the activity it showed before. For an activity with two images,
        // only slot 2 is cleared.
        if (glActivity.getImages().size() < 3) {
            for (int i = glActivity.getImages().size(); i < 3; i ++) {
                holderView.iv_pic[i].setTag("");
                holderView.iv_pic[i].setImageBitmap(null);
            }
        }
        holderView.tv_activity_name.setText(glActivity.getActivityName());
        holderView.tv_activity_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime()) + " - " + GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()));
        holderView.tv_current_people.setText("已参加" + glActivity.getCurrentNum() + "/" + glActivity.getLimitNum());
        holderView.tv_activity_address.setText(glActivity.getActivityAddress());
        // The price is shown with two decimals: 12.5 becomes 12.50 and 0 becomes 0.00.
        holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));
        // The listener is set on every bind, so a recycled row opens the activity it now shows.
        // The id travels in the bundle under ActivityId, and NEW_TASK lets a context that is not
        // an Activity start the screen.
        currentView.setOnClickListener(new View.OnClickListener() {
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
        return currentView;
    }

    /**
     * Each call adds step rows and sends 1 to the listener. Once the next step would pass the list
     * size, the count is clamped to that size and 0 is sent. With 10 activities, calls starting
     * from 0 give 5 and then 10, both sending 1; the next call stays at 10 and sends 0.
     */
    public void LoadMore() {
        if ((currentCount + step) > glActivityList.size()) {
            currentCount = glActivityList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else {
            currentCount += step;
            notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }

    public void Reload() {
        CallLiteHttpGetRecruitingList();
    }


    /**
     * Sends a GET to BASE_URL plus the two path segments, with no headers or body. The TypeToken
     * lets the response be parsed into a list of GlActivity.
     */
    public void CallLiteHttpGetRecruitingList() {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        path.add("getRecruitingList");
        HttpListener httpListener = new HttpListener<List<GlActivity>>() {
            @Override
            public void onSuccess(List<GlActivity> activities, Response<List<GlActivity>> response) {
                super.onSuccess(activities, response);
                // A null body is an empty list.
                glActivityList = activities != null ? activities : new ArrayList<GlActivity>();
                if (glActivityList != null) {
                    // Distances are only set when a location fix exists. Both points are passed
                    // longitude first, then latitude.
                    if (glActivityList != null && BDLocationService.getBdLocation() != null) {
                        for (GlActivity act : glActivityList) {
                            act.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(), act.getActivityLng(), act.getActivityLat()));
                        }
                    }
                    // The list is sorted with GlActivity's own compareTo after the distance step.
                    // sendMsg(2) goes out before the count resets to zero and LoadMore shows the
                    // first page.
                    Collections.sort(glActivityList);
                    interactionListener.sendMsg(2);
                    currentCount = 0;
                    LoadMore();
                    // The whole fetched list is handed on, not just the visible page.
                    GroupInfoInstance.getInstance(context).appendByActivity(glActivityList);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<List<GlActivity>> response) {
                super.onFailure(e, response);
                // Every failure reports -2 to the listener before the status is checked.
                interactionListener.sendMsg(-2);
                // A 401 shows a toast and opens the login screen. Other status codes do nothing
                // more, and a response with no status shows a server error toast.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401:
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, null, new TypeToken<List<GlActivity>>(){}.getType(), httpListener);
    }
}
