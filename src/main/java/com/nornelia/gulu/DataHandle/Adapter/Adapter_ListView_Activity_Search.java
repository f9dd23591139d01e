/*
 * Shows activity search results in a list, five more at a time. search stores a keyword and posts
 * it to the server. The success callback replaces the whole result list, fills in each item's
 * distance from the current location when one is known, sorts the list, resets paging and calls
 * LoadMore to show the first page. getView binds each shown item to a recycled row view and opens
 * the detail screen on tap. Status codes go back to the host through the InteractionListener given
 * to the constructor.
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

public class Adapter_ListView_Activity_Search extends BaseAdapter {
    /**
     * Formats prices with one decimal place, so a price of 12 becomes "12.0" and the row shows
     * "￥12.0".
     */
    DecimalFormat df = new DecimalFormat("#####0.0");

    /**
     * Holds the latest full result set; each successful response replaces it rather than adding to
     * it.
     */
    private List<GlActivity> glActivityList = new ArrayList<>();
    /**
     * Number of rows shown so far. getCount takes the smaller of this and the list size, so a
     * count left from an earlier, longer result never reports more rows than the current list
     * holds.
     */
    private int currentCount = 0;
    /**
     * Page size that LoadMore adds on each call.
     */
    private int step = 5;
    private InteractionListener interactionListener;
    private Context context;
    /**
     * Last searched keyword; Reload reuses it, and the request sends it as the activity name.
     */
    private String keyWord = "";


    public Adapter_ListView_Activity_Search(Context context, InteractionListener interactionListener) {
        super();
        this.context = context;
        this.interactionListener = interactionListener;
    }

    /**
     * The keyword is stored before the request so Reload repeats the same search. A new result
     * shows its first page.
     */
    public void search(String keyWord) {
        this.keyWord = keyWord;
        CallLiteHttpGetRecruitingList();
    }


    @Override
    public int getCount() {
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
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public class HolderView {
        public ImageView[] iv_pic = new ImageView[3];
        public TextView tv_activity_name;
        public TextView tv_activity_time;
        public TextView tv_activity_address;
        public TextView tv_current_people;
        public TextView tv_price;
    }

    /**
     * Layout ids of the three image slots, indexed in step with HolderView.iv_pic.
     */
    private int[] iv_id = {R.id.iv_pic_1, R.id.iv_pic_2, R.id.iv_pic_3};

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        // position is below getCount, which is at most the list size, so this lookup stays in
        // range.
        final GlActivity glActivity = glActivityList.get(position);
        HolderView holderView;

        if (currentView == null) {
            holderView = new HolderView();

            currentView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_activity, null);

            for (int i = 0; i < 3; i++) {
                holderView.iv_pic[i] = (ImageView) currentView.findViewById(iv_id[i]);
            }
            holderView.tv_activity_name = (TextView) currentView.findViewById(R.id.tv_activity_name);
            holderView.tv_activity_time = (TextView) currentView.findViewById(R.id.tv_activity_time);
            holderView.tv_activity_address = (TextView) currentView.findViewById(R.id.tv_activity_address);
            holderView.tv_current_people = (TextView) currentView.findViewById(R.id.tv_current_people);
            holderView.tv_price = (TextView) currentView.findViewById(R.id.tv_price);

            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }

        // Fills at most three slots, one per image of the activity, in order; an activity with
        // more images shows only its first three.
        for (int i = 0; i < Math.min(iv_id.length, glActivity.getImages().size()); i++) {
            // Each image view's tag records the full URL it was last asked to show. When the tag
            // already matches, the load is skipped, so a recycled row that already shows this
            // picture does not start another load.
            if (!(holderView.iv_pic[i].getTag() != null && holderView.iv_pic[i].getTag().toString().equals(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl()))) {
                holderView.iv_pic[i].setTag(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl());

                ImageAware imageAware = new ImageViewAware(holderView.iv_pic[i], false);
                ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glActivity.getImages().get(i).getImageUrl(), imageAware, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            }
        }
        // Clears slots left over from a recycled row that showed more images.
        for (int i = glActivity.getImages().size(); i < iv_id.length; i++) {
            holderView.iv_pic[i].setTag("");
            holderView.iv_pic[i].setImageBitmap(null);
        }
        holderView.tv_activity_name.setText(glActivity.getActivityName());
        holderView.tv_activity_time.setText(GsonUtils.timeStampStringConvert(glActivity.getActivityStartTime()) + " - " + GsonUtils.timeStampStringConvert(glActivity.getActivityStopTime()));
        // Shows the number who joined against the limit, e.g. 3 of 10 reads "已参加3/10".
        holderView.tv_current_people.setText("已参加" + glActivity.getCurrentNum() + "/" + glActivity.getLimitNum());
        holderView.tv_activity_address.setText(glActivity.getActivityAddress());
        holderView.tv_price.setText("￥" + df.format(glActivity.getActivityPrice()));


        // A new listener is set on each bind, so a recycled row opens the activity it now shows
        // and not the one it showed before.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityId", glActivity.getActivityId());
                intent.putExtras(bundle);
                intent.setClass(context, ActDetailActivity.class);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return currentView;
    }

    /**
     * Shows up to step more rows and tells the host whether any are left. With 12 results: 0 to 5
     * and 5 to 10 each send 1, then 10+5 exceeds 12, so the count becomes 12 and 0 is sent. With
     * exactly 10 results the second call reaches 10 and still sends 1, and only the third call
     * sends 0.
     */
    public void LoadMore() {
        if (currentCount + step > glActivityList.size()) {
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
     * Repeats the request with the stored keyword; paging resets only when the reply succeeds.
     */
    public void Reload() {
        CallLiteHttpGetRecruitingList();
    }

    /**
     * Posts to the URL built from BASE_URL and the two path segments. The body is a GlActivity
     * whose only set field is the keyword, given as the name. The reply is parsed as a list of
     * GlActivity and handled by the listener below.
     */
    public void CallLiteHttpGetRecruitingList() {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        path.add("searchActivity");

        GlActivity glActivity = new GlActivity();
        glActivity.setActivityName(keyWord);

        HttpListener httpListener = new HttpListener<List<GlActivity>>() {
            @Override
            public void onSuccess(List<GlActivity> glActivityList, Response<List<GlActivity>> response) {
                super.onSuccess(glActivityList, response);
                // The parameter shadows the field, so the field is reached through the outer this.
                // A null reply becomes an empty list, so getCount and getView still have a list to
                // read.
                Adapter_ListView_Activity_Search.this.glActivityList = glActivityList != null ? glActivityList : new ArrayList<GlActivity>();

                if (glActivityList != null) {
                    if (glActivityList.size() != 0) {
                        // Distances are filled in only when a location fix exists; otherwise items
                        // are sorted with whatever distance they already carry.
                        if (Adapter_ListView_Activity_Search.this.glActivityList != null && BDLocationService.getBdLocation() != null) {
                            for (GlActivity act : Adapter_ListView_Activity_Search.this.glActivityList) {
                                act.setActualDistance(Distance.getDistance(BDLocationService.getBdLocation().getLongitude(), BDLocationService.getBdLocation().getLatitude(), act.getActivityLng(), act.getActivityLat()));
                            }
                        }
                        // Sorts by GlActivity's own natural ordering.
                        Collections.sort(Adapter_ListView_Activity_Search.this.glActivityList);
                        interactionListener.sendMsg(2);

                        // Paging restarts from zero so LoadMore shows the first five new results;
                        // LoadMore then sends its own 0 or 1 after the 2 sent above.
                        currentCount = 0;
                        LoadMore();
                        // Passes the new results to GroupInfoInstance.
                        GroupInfoInstance.getInstance(context).appendByActivity(Adapter_ListView_Activity_Search.this.glActivityList);
                    } else {
                        // The list was already replaced with an empty one, so this notify clears
                        // rows left from an earlier search.
                        notifyDataSetChanged();
                        Toast.makeText(context, "未搜索到", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    notifyDataSetChanged();
                    Toast.makeText(context, "未搜索到", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // -2 is sent on every failure, before the status is checked; the current list and
                // paging stay as they were.
                interactionListener.sendMsg(-2);

                // A 401 shows a toast and opens the login screen. Other status codes add nothing
                // beyond the -2 above, and a missing status shows a server-error toast.
                if (response.getHttpStatus() != null) {
                    switch (response.getHttpStatus().getCode()) {
                        case 401: {
                            Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Post, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), null, glActivity, new TypeToken<List<GlActivity>>() {
        }.getType(), httpListener);
    }
}
