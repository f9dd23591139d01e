/*
 * Shows a shop's bookable fields in a ListView and reveals them five at a time. The constructor
 * and Reload fetch the whole list with a GET that carries the shop id in a ShopId header. On
 * success the list is replaced, paging is reset and LoadMore reveals the first page. getCount caps
 * the rows at currentCount, so LoadMore and LocalReload decide how many rows the list shows, and
 * each reports its outcome to interactionListener as a small integer code. Tapping a row opens the
 * order screen for a saved user, or the login screen otherwise.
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
import com.nornelia.gulu.DataHandle.Entities.GlField;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Order.PostShopOrderActivity;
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

public class Adapter_ListView_Field extends BaseAdapter {

    private Context context;
    private InteractionListener interactionListener;
    private int shopId;
    private List<GlField> glFieldList = new ArrayList<>();

    /**
     * Prices get at least one integer digit and exactly one decimal, so 8 shows as 8.0 and 12.34
     * as 12.3.
     */
    DecimalFormat df = new DecimalFormat("#####0.0");

    /**
     * Rows revealed so far. getCount takes the smaller of this and the list size, so a count left
     * over from a longer list cannot index past a shorter one.
     */
    private int currentCount = 0;
    /**
     * Page size that LoadMore adds to currentCount on each call.
     */
    private int step = 5;

    public Adapter_ListView_Field(Context context, int shopId, InteractionListener interactionListener) {
        super();
        this.context = context;
        this.shopId = shopId;
        this.interactionListener = interactionListener;
        this.CallLiteHttpGetAllField(shopId + "");

    }

    @Override
    public int getCount() {
        return Math.min(currentCount, glFieldList.size());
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
        private ImageView iv_pic;
        private TextView tv_field_name;
        private TextView tv_price;
        private TextView tv_sale_amount;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GlField glField = glFieldList.get(position);

        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_field, null);
            holderView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holderView.tv_field_name = (TextView) convertView.findViewById(R.id.tv_field_name);
            holderView.tv_sale_amount = (TextView) convertView.findViewById(R.id.tv_sale_amount);
            holderView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The full image URL is kept as the view's tag. A recycled row that already shows this URL
        // skips the image request, and only a missing or different tag starts a new load with the
        // launcher icon as placeholder.
        if (holderView.iv_pic.getTag() == null || !holderView.iv_pic.getTag().toString().equals(UrlStore.PIC_URL + glField.getFieldImage())) {
            holderView.iv_pic.setTag(UrlStore.PIC_URL + glField.getFieldImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glField.getFieldImage(), holderView.iv_pic, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }
        holderView.tv_field_name.setText(glField.getFieldName());
        holderView.tv_price.setText("￥" + df.format(glField.getFieldMinPrice()) + "元起");
        holderView.tv_sale_amount.setText("已售" + glField.getSaleAmount());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A saved user gets the field serialized to JSON under the Field key for the order
                // screen, and anyone else is sent to login. NEW_TASK lets startActivity work when
                // context is not an Activity.
                if (SharedPreferencesUtils.isUserSaved(context)) {
                    bundle.putString("Field", GsonUtils.entities2JsonString(glField));
                    intent.putExtras(bundle);
                    intent.setClass(context, PostShopOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, LoginRegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public void LocalReload() {
        // Redraws without revealing a new page. When one more page would pass the end,
        // currentCount is clamped to the list size and code 3 is sent; otherwise the count is kept
        // and -3 is sent.
        if (currentCount + step > glFieldList.size()) {
            currentCount = glFieldList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(3);
        } else {
            notifyDataSetChanged();
            interactionListener.sendMsg(-3);
        }
    }

    public void LoadMore() {
        // Reveals one more page. With 12 fields and currentCount 0, successive calls go 0 to 5
        // (code 1), then 5 to 10 (code 1); then 10 plus 5 passes 12, so the count is clamped to 12
        // and code 0 marks the end. An empty list gives code 0 on the first call.
        if (currentCount + step > glFieldList.size()) {
            currentCount = glFieldList.size();
            notifyDataSetChanged();
            interactionListener.sendMsg(0);
        } else {
            currentCount = currentCount + step;
            notifyDataSetChanged();
            interactionListener.sendMsg(1);
        }
    }


    /**
     * Refetches. The success handler resets paging, so the list goes back to its first page only
     * once new data arrives.
     */
    public void Reload() {
        this.CallLiteHttpGetAllField(shopId + "");
    }


    public void CallLiteHttpGetAllField(String shopId) {

        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glfield");
        path.add("getFieldList");


        Map<String, String> Headers = new HashMap<>();
        Headers.put("ShopId", shopId + "");

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object t, Response res) {
                super.onSuccess(t, res);
                // Replaces the whole list (a null body is an empty one) and then sends 2. LoadMore
                // then shows the first page.
                glFieldList = t != null ? (List<GlField>) t : new ArrayList<GlField>();
                interactionListener.sendMsg(2);
                // The reset must come before LoadMore, which adds one step to currentCount, so the
                // first page holds at most five rows.
                currentCount = 0;
                LoadMore();
            }

            @Override
            public void onFailure(HttpException e, Response res) {
                super.onFailure(e, res);
                // No HTTP status means the server gave no answer, so a server-error toast is
                // shown. A 401 shows a login-timeout toast and opens the login screen, and any
                // other status is ignored.
                if (res.getHttpStatus() != null) {
                    switch (res.getHttpStatus().getCode()) {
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


        // The TypeToken makes the body parse as a list of GlField, which onSuccess casts and
        // stores.
        LiteHttpRestfulWebService.CallWebService(context, HttpMethods.Get, LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path), Headers, null, new TypeToken<List<GlField>>() {
        }.getType(), httpListener);

    }
}
