/*
 * Shows one tab's orders in a ListView. The three-argument constructor stores the status, the
 * order list and the listener, and the no-argument constructor keeps the defaults of status 100
 * and an empty list. When the view is created, onCreateView inflates the layout and initView hands
 * those three values to the adapter, so the list is read only at that point.
 */
package com.nornelia.gulu.UI.Order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Order;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Interface.OrderListener;
import com.nornelia.gulu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One status tab of OrderListActivity: the orders of that status (100 = all). OrderListActivity
 * creates new tabs with the fresh list each time it reloads, so the list is built once per view.
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment {

    private ListView lv_order;
    private Adapter_ListView_Order adapter_listView_order;

    private short orderStatus = 100;
    private List<GlOrder> glOrderList = new ArrayList<>();
    private OrderListener orderListener;

    public OrderFragment() {

    }

    /**
     * Stores the caller's list reference as given, so entries added before the view is built still
     * reach the adapter.
     */
    public OrderFragment(short orderStatus, List<GlOrder> glOrderList, OrderListener orderListener) {
        this.orderStatus = orderStatus;
        this.glOrderList = glOrderList;
        this.orderListener = orderListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so container's layout params are not applied to the root
        // view and the view is not attached here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lv_order = (ListView) view.findViewById(R.id.lv_order);
        // The adapter receives the status along with the list, so each row can depend on which tab
        // it is in.
        adapter_listView_order = new Adapter_ListView_Order(getActivity(), glOrderList, orderStatus, orderListener);
        lv_order.setAdapter(adapter_listView_order);
    }
}
