/*
 * Builds the home screen, which has a search bar, a category grid, an auto-playing ad carousel
 * fetched from the server and a list of top shops. The ads are requested by CallLiteHttpGetAd.
 * That request is started either by the connectivity receiver or when the fragment is shown again,
 * and only while isLoadAds is still false. A successful response rebuilds the carousel pages and
 * wires each page to open the shop or activity it targets. The receiver is registered while the
 * view is created and unregistered in onDestroy.
 */
package com.nornelia.gulu.UI.Home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_GridView_Home;
import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Top_Shop;
import com.nornelia.gulu.DataHandle.Entities.GlAd;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.LiteHttpRestfulWebService;
import com.nornelia.gulu.DataHandle.RESTful_Service.UrlStore;
import com.nornelia.gulu.MyTools.UIL.UIL_Options;
import com.nornelia.gulu.MyView.MyGridView;
import com.nornelia.gulu.MyView.MyListView;
import com.nornelia.gulu.MyView.view.AbOnItemClickListener;
import com.nornelia.gulu.MyView.view.AbSlidingPlayView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Activity.ActDetailActivity;
import com.nornelia.gulu.UI.LoginRegister.LoginRegisterActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Home_Fragment extends Fragment implements InteractionListener, View.OnClickListener {
    private MyListView lv_hot_shop;
    private MyGridView grid_category;
    private AbSlidingPlayView viewPager;

    private ArrayList<View> adViewList;
    private Adapter_GridView_Home adapter_gridView_home;
    private Adapter_ListView_Top_Shop adapter_listView_top_shop;

    /**
     * Both arrays hold six entries and are handed together to the grid adapter, so their order and
     * length must be kept in step.
     */
    private int[] category_pic = {R.drawable.index_swim, R.drawable.index_bstall, R.drawable.index_ftball, R.drawable.index_badton, R.drawable.index_gym, R.drawable.index_more};
    private String[] category_name = {"游泳", "篮球", "足球", "羽毛球", "健身房", "更多"};

    /**
     * Holds the last ad list from the server; carousel click positions index into it, so it must
     * stay aligned with the pages built from it.
     */
    public List<GlAd> glAds;
    /**
     * Set true on the first successful ad response and never reset here, so later connectivity or
     * visibility changes skip the ad request.
     */
    public boolean isLoadAds = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        initView(view);

        return view;
    }

    private void initView(View view) {
        RelativeLayout rl_Search = (RelativeLayout)view.findViewById(R.id.rl_search);
        rl_Search.setOnClickListener(this);

        grid_category = (MyGridView) view.findViewById(R.id.grid_category);
        viewPager = (AbSlidingPlayView) view.findViewById(R.id.viewPager_menu);
        lv_hot_shop = (MyListView) view.findViewById(R.id.lv_hot_shop);

        // The receiver is registered before the shop adapter exists, which is why onReceive
        // null-checks that adapter.
        registerNetwork();
        initXListViewShop();
        initCategoryGridView();
    }

    public void registerNetwork(){
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
        // network state right away and starts the first ad load.
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    /** Reloads ads and top shops once the network becomes available. */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                networkInfo.getTypeName();
                if (!isLoadAds) initViewPager();
                // Top shops are reloaded only if the adapter reports they have not been loaded
                // yet.
                if (adapter_listView_top_shop != null && !adapter_listView_top_shop.isLoadTopShop())
                    adapter_listView_top_shop.Reload();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initXListViewShop() {
        // The two strings are passed to the adapter as given.
        adapter_listView_top_shop = new Adapter_ListView_Top_Shop(getActivity(), this, "附近", "全部");
        lv_hot_shop.setAdapter(adapter_listView_top_shop);
    }

    private void initCategoryGridView() {
        adapter_gridView_home = new Adapter_GridView_Home(getActivity(), category_pic, category_name);
        grid_category.setAdapter(adapter_gridView_home);
    }

    private void initViewPager() {
        /**Get Ad JSON From Server - LiteHttp*/
        CallLiteHttpGetAd();
    }

    /**
     * Builds the request from BASE_URL and the two path segments, then issues a GET with no
     * parameters or body. Gson parses the response into List<GlAd> through the TypeToken.
     */
    public void CallLiteHttpGetAd(){
        ArrayList<String> path = new ArrayList<>();
        path.add("entities.glad");
        path.add("getAllAd");
        HttpListener<List<GlAd>> httpListener = new HttpListener<List<GlAd>>() {
            @Override
            public void onSuccess(List<GlAd> glAdList, Response<List<GlAd>> response) {
                super.onSuccess(glAdList, response);
                glAds = glAdList;
                // The flag is set before the null check, so a null list also counts as loaded.
                isLoadAds = true;
                if (glAds != null) {
                    // The old pages are cleared and the view list is recreated, so a repeated
                    // success replaces the carousel instead of appending to it.
                    viewPager.removeAllViews();
                    viewPager.setPlayType(1);
                    viewPager.setSleepTime(3000);

                    if (adViewList != null) {
                        adViewList.clear();
                        adViewList = null;
                    }
                    adViewList = new ArrayList<View>();

                    // Pages are added in list order, so page i shows glAds.get(i) and a click on
                    // position i resolves to the same ad.
                    for (int i = 0; i < glAds.size(); i++){
                        View view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.ad_pic_item, null);
                        ImageView iv_item = (ImageView) view.findViewById(R.id.pic_item);

                        // The image URL is PIC_URL followed by the ad's image path, and the
                        // launcher icon is passed for all three display-option slots.
                        ImageLoader.getInstance().displayImage(UrlStore.PIC_URL + glAds.get(i).getAdImage(), iv_item, UIL_Options.getDisplayImageOptions(R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                        adViewList.add(view);
                    }

                    viewPager.addViews(adViewList);
                    viewPager.startPlay();

                    viewPager.setOnItemClickListener(new AbOnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            GlAd glAd = glAds.get(position);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // An ad with category 0 opens ShopDetailActivity with its target id
                            // under "ShopId". Category 1 opens ActDetailActivity with the id under
                            // "ActivityId". Category 2 and any other value do nothing.
                            switch (glAd.getAdCategoryId()){
                                case 0:
                                    bundle.putInt("ShopId", glAd.getAdTargetId());
                                    intent.setClass(getActivity(), ShopDetailActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    bundle.putInt("ActivityId", glAd.getAdTargetId());
                                    intent.setClass(getActivity(), ActDetailActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                // Only a response with an HTTP status is examined. A 401 shows a toast and opens
                // the login/register screen in a new task, while every other code or a missing
                // status is ignored and isLoadAds stays false, so a later trigger retries.
                if (response.getHttpStatus() != null) {
                    int code = response.getHttpStatus().getCode();
                    switch (code){
                        case 401:
                            Toast.makeText(getActivity(), "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent_logreg = new Intent(getActivity(), LoginRegisterActivity.class);
                            intent_logreg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent_logreg);
                            break;
                        default:break;
                    }
                }
            }
        };
        LiteHttpRestfulWebService.CallWebService(
                getActivity(),
                HttpMethods.Get,
                LiteHttpRestfulWebService.CombineURL(UrlStore.BASE_URL, path),
                null,
                null,
                new TypeToken<List<GlAd>>() {}.getType(),
                httpListener
        );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in registerNetwork while the view was created.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void sendMsg(int msg) {

    }

    @Override
    public void sendMsg(int msg, String content) {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.rl_search:
                // The search screen is opened in shop mode through the "Type" extra.
                bundle.putShort("Type", SearchActivity.TYPE_SHOP);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible, ads are fetched again only if they have not been
        // loaded yet. Unlike the receiver, this path reloads top shops without checking whether
        // they are already loaded.
        if (!hidden) {
            if (!isLoadAds) initViewPager();
            if (adapter_listView_top_shop != null)
                adapter_listView_top_shop.Reload();
        }
    }
}
