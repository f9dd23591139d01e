/*
 * Shows a list of orders, optionally narrowed to one status, and turns each order into a row with
 * its image, name, amount, price, creation time, type icon and status label. The constructor
 * filters the orders once into specialList, and getCount and getView read only that list
 * afterwards. A row's action button opens payment for status 0 or commenting for status 3. Tapping
 * the row opens order details for type 0 or activity details for type 1. Row views are recycled
 * through a HolderView kept in each view's tag.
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

import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Interface.OrderListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Activity.ActDetailActivity;
import com.nornelia.gulu.UI.Order.OrderCommentActivity;
import com.nornelia.gulu.UI.Order.OrderDetailActivity;
import com.nornelia.gulu.UI.Payment.PaymentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Order extends BaseAdapter {
    /**
     * Full order list as passed in; it is only read when building specialList.
     */
    private List<GlOrder> glOrderList;
    /**
     * Rows actually displayed; getCount and getView both index into it.
     */
    private List<GlOrder> specialList = new ArrayList<>();
    private Context context;
    /**
     * Status used for filtering; the value 100 selects all orders.
     */
    private short order_Status;
    private OrderListener orderListener;

    public Adapter_ListView_Order(Context context, List<GlOrder> glOrderList, short order_Status, OrderListener orderListener) {
        this.context = context;
        this.glOrderList = glOrderList;
        this.order_Status = order_Status;
        this.orderListener = orderListener;
        // Filtering happens only here, so the adapter does not re-filter a later change to
        // glOrderList.
        specialList = getSpecialList(glOrderList, order_Status);
    }

    // status 100 keeps every order, any other value keeps only orders with that status
    public List<GlOrder> getSpecialList(List<GlOrder> glOrderList, short order_Status) {
        List<GlOrder> specialList;
        if (order_Status != 100) {
            specialList = new ArrayList<>();
            for (int i = 0; i < glOrderList.size(); i++) {
                GlOrder glOrder = glOrderList.get(i);
                // Example: with order_Status 3, orders with statuses 0, 3, 3, -1 yield a new list
                // holding the two status-3 orders in their original order.
                if (glOrder.getOrderStatus() == order_Status)
                    specialList.add(glOrder);
            }
        } else {
            // With status 100 the caller's own list object is returned, so later additions to it
            // show up after notifyDataSetChanged. A filtered list is a separate copy and does not
            // follow the caller's list.
            specialList = glOrderList;
        }
        return specialList;
    }

    @Override
    public int getCount() {
        return specialList.size();
    }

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
        final GlOrder glOrder = specialList.get(position);
        HolderView holderView;

        // A new row inflates the layout and caches its child views in a HolderView stored as the
        // tag. A recycled row reuses that holder and skips the lookups.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_order, null);
            holderView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holderView.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            holderView.tv_order_amount = (TextView) convertView.findViewById(R.id.tv_order_amount);
            holderView.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.bt_action = (Button) convertView.findViewById(R.id.bt_action);
            holderView.iv_order_type = (ImageView) convertView.findViewById(R.id.iv_order_type);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // The image view's tag holds the URL last requested for it, so a recycled row already
        // showing this order's picture starts no new load. A missing or different tag triggers a
        // load with the launcher icon as placeholder, empty and error image.
        if (holderView.iv_pic.getTag() == null || !holderView.iv_pic.getTag().toString().equals(UrlStore.PIC_URL+glOrder.getOrderImage())) {
            holderView.iv_pic.setTag(UrlStore.PIC_URL+glOrder.getOrderImage());
            ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glOrder.getOrderImage(), holderView.iv_pic,
                    UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
        }

        holderView.tv_name.setText(glOrder.getShopOrActivityName());
        holderView.tv_order_amount.setText("数量:" + glOrder.getOrderAmount());
        holderView.tv_order_price.setText("总价:￥" + glOrder.getOrderPrice());
        // GsonUtils.timeStampStringConvert turns the creation timestamp into display text.
        holderView.tv_time.setText("下单时间:" + GsonUtils.timeStampStringConvert(glOrder.getOrderCreateDate()));

        // Type 0 gets the seller icon and type 1 the activity icon; these are the same two types
        // the row click handles below.
        switch (glOrder.getOrderType()) {
            case 0:
                holderView.iv_order_type.setImageResource(R.drawable.order_list_seller);
                break;
            case 1:
                holderView.iv_order_type.setImageResource(R.drawable.order_list_activities);
                break;
        }

        // Each known status sets the label text, its colour and the action button. Only statuses 0
        // and 3 leave the button visible, matching the two cases its click handler acts on. The
        // closed states -1 and -3 use the negative colour.
        switch (glOrder.getOrderStatus()) {
            case 0:
                holderView.tv_order_status.setText("待付款");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("立即付款");
                break;
            case 1:
                holderView.tv_order_status.setText("待接单");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                // A pay method id of 0 and any other id both hide the button here; they differ
                // only in the stored button text.
                if (0 == glOrder.getOrderPayMethodId()) {
                    holderView.bt_action.setVisibility(View.GONE);
                    holderView.bt_action.setText("");
                } else {
                    holderView.bt_action.setVisibility(View.GONE);
                    holderView.bt_action.setText("退款");
                }
                break;
            case 2:
                holderView.tv_order_status.setText("待消费");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                if (0 == glOrder.getOrderPayMethodId()) {
                    holderView.bt_action.setVisibility(View.GONE);
                    holderView.bt_action.setText("");
                } else {
                    holderView.bt_action.setVisibility(View.GONE);
                    holderView.bt_action.setText("退款");
                }
                break;
            case 3:
                holderView.tv_order_status.setText("待评价");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.VISIBLE);
                holderView.bt_action.setText("立即评价");
                break;
            case 4:
                holderView.tv_order_status.setText("订单完成");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                holderView.bt_action.setText("");
                break;
            case -1:
                holderView.tv_order_status.setText("订单关闭");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                holderView.bt_action.setText("");
                break;
            case -3:
                holderView.tv_order_status.setText("订单关闭有退款");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.negativePriceTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                holderView.bt_action.setText("");
                break;
            case -2:
                holderView.tv_order_status.setText("退款中");
                holderView.tv_order_status.setTextColor(context.getResources().getColor(R.color.positiveActTextColor));
                holderView.bt_action.setVisibility(View.GONE);
                holderView.bt_action.setText("");
                break;
        }
        // A new listener is set on every bind because the row may be recycled. The final glOrder
        // captured here keeps the click tied to the order currently shown.
        holderView.bt_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (glOrder.getOrderStatus()) {
                    case 0:
                        // The whole order goes as a JSON string under the key "Order", so the
                        // payment screen receives every field of it.
                        bundle.putString("Order", GsonUtils.entities2JsonString(glOrder));
                        intent.putExtras(bundle);
                        intent.setClass(context, PaymentActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 3:
                        bundle.putString("Order", GsonUtils.entities2JsonString(glOrder));
                        intent.putExtras(bundle);
                        intent.setClass(context, OrderCommentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
            }
        });

        // Row taps go by order type rather than status. Type 0 passes the order id string, type 1
        // passes the activity id as an int, and other types do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (glOrder.getOrderType()) {
                    case 0:
                        bundle.putString("OrderId", glOrder.getOrderId());
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 1:
                        bundle.putInt("ActivityId", glOrder.getShopOrActivityId());
                        intent.putExtras(bundle);
                        intent.setClass(context, ActDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    public class HolderView {
        public ImageView iv_pic, iv_order_type;
        public TextView tv_name, tv_order_status, tv_order_amount, tv_order_price, tv_time;
        private Button bt_action;
    }

}
