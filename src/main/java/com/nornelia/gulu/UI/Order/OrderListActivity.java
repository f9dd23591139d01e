/*
 * Lists the user's orders in five swipeable tabs, each backed by an OrderFragment. Every time the
 * activity resumes it fetches the order list with a GET request. On success it installs a fresh
 * MyAdapter, so every tab's fragment is built again over the same fetched list, each with its own
 * short code. A 401 failure shows a timeout toast and opens the login screen, and a failure with
 * no HTTP status shows a server-error toast.
 */
package com.nornelia.gulu.UI.Order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlOrder;
import com.nornelia.gulu.DataHandle.Interface.OrderListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackFragmentActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OrderListener because the activity passes itself to each OrderFragment as its third
 * argument, but messages arriving through sendMsg are ignored.
 */
public class OrderListActivity extends SlideBackFragmentActivity implements View.OnClickListener,OrderListener {
    private ViewPager work_viewpager;
    private FixedIndicatorView fixedIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Tab labels: their count sets the page count, and their order matches the switch cases in
     * getFragmentForPage.
     */
    private String[] names = {"全部","待付款","待消费","待评价","退款中"};
    private LayoutInflater inflate;
    private List<OrderFragment> orderFragmentList = new ArrayList<>();
    /**
     * Stays null until the first successful fetch, and the adapter is only installed after that,
     * so fragments receive this list rather than null.
     */
    private List<GlOrder> glOrderList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
    }
    public void initView()
    {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("我的订单");
        work_viewpager = (ViewPager) findViewById(R.id.work_viewpager);
        // A limit of 5 covers every other page when there are five tabs, so once a tab's fragment
        // is created the pager keeps it instead of destroying it on swipe.
        work_viewpager.setOffscreenPageLimit(5);
        fixedIndicatorView = (FixedIndicatorView) findViewById(R.id.fixedIndicatorView);
        // Tab text takes the theme colour when selected and the label colour otherwise, blending
        // between them while the pager slides.
        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,R.color.myThemeColor,R.color.labelTextColor));
        indicatorViewPager = new IndicatorViewPager(fixedIndicatorView,work_viewpager);
        inflate = LayoutInflater.from(getApplicationContext());
    }

    @Override
    public void sendMsg(int msg) {

    }

    /**
     * Supplies both the tab header views and the page fragments to IndicatorViewPager, one of each
     * per entry in names.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is passed in, and inflates tab_top only when
            // there is none.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top,container ,false);
            }
            // The cast assumes the root of tab_top is a TextView.
            TextView textView = (TextView) convertView;
            // The modulo keeps the index in range, although positions 0–4 already map one-to-one
            // onto the labels.
            textView.setText(names[position % names.length]);
            textView.setPadding(20,0,20,0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            OrderFragment orderFragment;
            switch (position){
                case 0:
                    orderFragment = new OrderFragment((short) 100,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
                case 1:
                    orderFragment = new OrderFragment((short) 0,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
                case 2:
                    orderFragment = new OrderFragment((short) 2,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
                case 3:
                    orderFragment = new OrderFragment((short) 3,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
                case 4:
                    orderFragment = new OrderFragment((short) -2,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
                default:
                    orderFragment = new OrderFragment((short) 100,glOrderList,OrderListActivity.this);
                    orderFragmentList.add(orderFragment);
                    break;
            }
            return orderFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as stale when the
            // data set changes, so pages are rebuilt instead of kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public void CallLiteHttpGetOrderList()
    {
        ArrayList<String> path = new ArrayList<String>();
        path.add("entities.glorder");
        path.add("getOrderList");
        HttpListener httpListener = new HttpListener(){
            @Override
            public void onSuccess(Object object, Response response) {
                super.onSuccess(object, response);
                // The listener gets the already-deserialised object, typed by the TypeToken below.
                glOrderList = (List<GlOrder>) object;
                if(glOrderList == null)
                {
                    // A null body becomes an empty list, so every tab still gets a non-null list
                    // to show.
                    glOrderList = new ArrayList<GlOrder>();
                }
                // Clearing first means the list holds only the fragments that the new adapter
                // creates.
                orderFragmentList.clear();
                // Replacing the adapter is what pushes the newly fetched list into freshly
                // constructed fragments.
                indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // A null HTTP status means no server reply was received.
                if (response.getHttpStatus() != null)
                {
                    switch (response.getHttpStatus().getCode())
                    {
                        case 401:
                            Toast.makeText(getApplication(),"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(),LoginRegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService
                (
                        getApplicationContext(),
                        HttpMethods.Get,
                        LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL,path),
                        null,
                        null,
                        new TypeToken<List<GlOrder>>(){}.getType(),
                        httpListener
                );
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the tabs current whenever the user returns to this
        // screen.
        CallLiteHttpGetOrderList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
