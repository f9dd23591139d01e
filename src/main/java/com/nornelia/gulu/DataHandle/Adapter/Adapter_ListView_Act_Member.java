/*
 * Shows the members who joined one activity as a list that reveals its rows five at a time. The
 * constructor fetches the whole member list for the given activity id in one request. The success
 * callback replaces the list, resets the paging count and calls LoadMore, so the first page
 * appears without the caller asking for it. Reload repeats the fetch. Progress goes back through
 * the listener's sendMsg codes, and a 401 failure sends the user to the login screen.
 */
package com.nornelia.gulu.DataHandle.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlUserXOrder;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_Act_Member extends BaseAdapter {
    private Context context;
    private List<GlUserXOrder> glUserXOrderList = new ArrayList<>();
    private String activityId;
    private InteractionListener interactionListener;
    /**
     *
     * listView分页
     */
    private int currentCount = 0;		// 记录当前条目总数
    /**
     * step is the page size. Together with currentCount, which only LoadMore raises and a
     * successful fetch resets to zero, it decides how many rows the list shows.
     */
    private int step = 5;				// 每步长数
    DecimalFormat df = new DecimalFormat("#####0.0");

    public Adapter_ListView_Act_Member(Context context, InteractionListener interactionListener, String activityId) {
        this.context = context;
        this.interactionListener = interactionListener;
        this.activityId = activityId;
        // The fetch starts here, so the adapter reports zero rows until the server answers and the
        // callback calls LoadMore.
        CallLiteHttpGetMemberList();
    }

    @Override
    public int getCount() {
        // Returns the smaller of the paged count and the list size, so the list view never asks
        // for a position past the loaded data.
        return Math.min(currentCount, glUserXOrderList.size());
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
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class HolderView {
        private ImageView iv_header;
        private TextView tv_real_name;
        private TextView tv_phone;
        private TextView tv_joined_time;
    }
    @Override
    public View getView(final int position, View currentView, ViewGroup parent) {
        HolderView holderView;
        final GlUserXOrder glUserXOrder = glUserXOrderList.get(position);
        if (currentView == null) {
            holderView = new HolderView();
            currentView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_act_member, null);
            holderView.iv_header = (ImageView)currentView.findViewById(R.id.iv_header);
            holderView.tv_real_name = (TextView)currentView.findViewById(R.id.tv_real_name);
            holderView.tv_phone = (TextView)currentView.findViewById(R.id.tv_phone);
            holderView.tv_joined_time = (TextView)currentView.findViewById(R.id.tv_joined_time);
            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }
        // The full picture URL is stored as the ImageView's tag. When a recycled row already holds
        // the same URL the load is skipped; otherwise the tag is updated and the image is fetched
        // with pc_image as the placeholder, empty and error image.
        if (holderView.iv_header.getTag() != null && holderView.iv_header.getTag().toString().equals(UrlStore.PIC_URL+glUserXOrder.getHeadImage())) {

        } else {
            holderView.iv_header.setTag(UrlStore.PIC_URL+glUserXOrder.getHeadImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL+glUserXOrder.getHeadImage(), holderView.iv_header, UIL_Options.getDisplayImageOptions(R.drawable.pc_image, R.drawable.pc_image, R.drawable.pc_image));
        }
        holderView.tv_real_name.setText(glUserXOrder.getOrderConsignee());
        holderView.tv_phone.setText("联系电话:" + glUserXOrder.getOrderMobile());
        holderView.tv_joined_time.setText(GsonUtils.timeStampStringConvert(glUserXOrder.getOrderCreateDate()));
        return currentView;
    }

    /**
     * Shows one more page of step rows. With 12 members, calls starting from 0 give 5 and then 10,
     * each sending 1. The next call would reach 15, which passes 12, so the count is clamped to 12
     * and 0 is sent. An empty list stays at 0 and sends 0.
     */
    public void LoadMore() {
        if ((currentCount + step) > glUserXOrderList.size()) {
            currentCount = glUserXOrderList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else {
            currentCount += step;
            notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }

    /**
     * Refetches from the server; the list and count are only replaced when the answer succeeds.
     */
    public void Reload() {
        CallLiteHttpGetMemberList();
    }

    /**
     * Builds a GET to BASE_URL joined with the two path segments and passes the activity id as a
     * header rather than in the URL. The TypeToken gives the web service the generic list type, so
     * the body is parsed into GlUserXOrder objects.
     */
    public void CallLiteHttpGetMemberList() {
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glactivity");
        path.add("getMemberList");
        Map<String, String> Headers = new HashMap<>();
        Headers.put("ActivityId", activityId);
        HttpListener httpListener = new HttpListener<List<GlUserXOrder>>() {
            @Override
            public void onSuccess(List<GlUserXOrder> glUserXOrders, Response<List<GlUserXOrder>> response) {
                super.onSuccess(glUserXOrders, response);
                // A null body is an empty list. currentCount restarts, so after Reload the
                // LoadMore below shows the first page again.
                glUserXOrderList = glUserXOrders != null ? glUserXOrders : new ArrayList<GlUserXOrder>();
                currentCount = 0;
                interactionListener.sendMsg(2);
                LoadMore();
            }
            @Override
            public void onFailure(HttpException e, Response<List<GlUserXOrder>> response) {
                super.onFailure(e, response);
                // A 401 shows a toast and opens the login screen; NEW_TASK lets a context that is
                // not an Activity start it. Other status codes are ignored, and a response with no
                // status at all shows a server error toast.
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
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<List<GlUserXOrder>>(){}.getType(), httpListener);
    }

}
