/*
 * Shows a pull-to-refresh list of venues filtered by the area and sport chosen in a two-column
 * drop-down menu. onCreate reads an optional "Sport" extra before initView runs, so both the
 * adapter and the menu header start from that sport. Pull gestures go to the adapter, which
 * reports results back through sendMsg integer codes; these stop the list's refresh and load
 * indicators and switch load-more on or off. A menu selection updates the filter fields and
 * reloads the adapter in place. The search and map areas open other screens, and the map receives
 * the adapter's current venue list serialized as JSON.
 */
package com.nornelia.gulu.UI.Shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_ListView_Shop;
import com.nornelia.gulu.DataHandle.Interface.InteractionListener;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.MyTools.Utils;
import com.nornelia.gulu.MyView.DropDownMenu.DropDownMenu;
import com.nornelia.gulu.MyView.DropDownMenu.OnMenuSelectedListener;
import com.nornelia.gulu.MyView.xListView.XListView;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Map.MapShopActivity;
import com.nornelia.gulu.UI.Search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 场馆列表 页面
 */
public class ShopListActivity extends SlideBackActivity implements XListView.IXListViewListener,
        View.OnClickListener, OnMenuSelectedListener, InteractionListener {

    private XListView xlv_shop;
    private Adapter_ListView_Shop adapter_listView_shop;

    private DropDownMenu ddm_shop;

    /**
     * onSelected indexes this array directly with the row index from menu column 0, so its order
     * must match the first array passed to setmMenuItems.
     */
    private  String[] areaArray = {"附近", "工业园区", "平江区", "吴中区", "高新区", "金阊区", "沧浪区", "相城区", "甪直", "常熟", "昆山", "吴江", "张家港", "太仓"};
    private  String[] sportArray = {"全部", "游泳", "篮球", "健身房", "足球", "羽毛球"};

    /**
     * The current filter starts as the first entry of each array; sport may be replaced by the
     * intent extra before the views are built.
     */
    private String area = "附近";
    private String sport = "全部";
    /**
     * Filled from area and sport in initDropDownMenu so the menu header shows the filter that is
     * active on first display.
     */
    private String[] defaultMenuTitles = new String[2];// 下拉菜单标题栏默认值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        // Without extras, or without a "Sport" key, sport keeps the default first entry of
        // sportArray.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sport = bundle.getString("Sport", "全部");
        }

        // This has to run after the extras are read, because the adapter is built with the sport
        // value at that moment.
        initView();
    }

    public void initView() {

        super.setStatusBar();

        super.setBackIconEnable(true);

        super.setTitle("场馆");

        initShopList();

        initDropDownMenu();

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        rl_map.setOnClickListener(this);
    }

    private void initShopList() {
        xlv_shop = (XListView) findViewById(R.id.xlv_shop);
        // The adapter receives this activity as its InteractionListener, so its load outcomes come
        // back through sendMsg.
        adapter_listView_shop = new Adapter_ListView_Shop(getApplicationContext(), this, area, sport);
        xlv_shop.setAdapter(adapter_listView_shop);

        xlv_shop.setPullLoadEnable(true);
        xlv_shop.setPullRefreshEnable(true);

        xlv_shop.setXListViewListener(this);

        // Universal Image Loader pauses image loading while the list scrolls or flings, and
        // resumes it when scrolling stops.
        xlv_shop.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initDropDownMenu() {

        // The titles have to be set before setDefaultMenuTitle is called, or the header would not
        // show the current filter.
        defaultMenuTitles[0] = area;
        defaultMenuTitles[1] = sport;

        ddm_shop = (DropDownMenu) findViewById(R.id.ddm_shop);
        ddm_shop.setmMenuCount(2);
        ddm_shop.setmShowCount(6);
        ddm_shop.setShowCheck(true);
        ddm_shop.setmMenuTitleTextColor(Color.parseColor("#666666"));
        ddm_shop.setmMenuBackColor(Color.parseColor("#FFFFFF"));
        ddm_shop.setmMenuPressedBackColor(Color.parseColor("#FFFFFF"));
        ddm_shop.setmMenuPressedTitleTextColor(Color.parseColor("#F93201"));
        ddm_shop.setmUpArrow(R.drawable.ven_triangle_se_up);
        ddm_shop.setmDownArrow(R.drawable.ven_triangle_se_down);
        ddm_shop.setDefaultMenuTitle(defaultMenuTitles);
        ddm_shop.setShowDivider(false);
        ddm_shop.setmMenuListBackColor(getResources().getColor(R.color.white));
        ddm_shop.setmMenuListSelectorRes(R.color.white);
        ddm_shop.setmArrowMarginTitle(20);
        ddm_shop.setMenuSelectedListener(this);

        // The list order fixes the column indices: area is column 0 and sport is column 1, which
        // matches the switch in onSelected.
        List<String[]> items = new ArrayList<>();
        items.add(areaArray);
        items.add(sportArray);

        ddm_shop.setmMenuItems(items);
        ddm_shop.setIsDebug(false);
    }

    @Override
    public void onRefresh() {
        adapter_listView_shop.Reload();
    }

    @Override
    public void onLoadMore() {
        adapter_listView_shop.LoadMore();
    }

    /**
     * 点击 事件响应
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch handles this screen's own views.
        super.onClick(v);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.rl_search:
                // Stored as a short, so SearchActivity has to read "Type" with the short getter.
                bundle.putShort("Type", SearchActivity.TYPE_SHOP);
                intent.putExtras(bundle);

                intent.setClass(getApplicationContext(), SearchActivity.class);
                startActivity(intent);

                break;
            case R.id.rl_map:
                if (adapter_listView_shop != null) {
                    // Only the venues loaded so far are sent, so the map shows the pages already
                    // fetched and not the full result set.
                    bundle.putString("ShopList", GsonUtils.entities2JsonString(adapter_listView_shop.getGlShopList()));

                    intent.putExtras(bundle);

                    intent.setClass(getApplicationContext(), MapShopActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelected(View listview, int RowIndex, int ColumnIndex) {

        // For example, choosing row 2 in column 1 sets sport to sportArray[2] ("篮球") and leaves
        // area as it was.
        switch (ColumnIndex) {
            case 0:
                area = areaArray[RowIndex];
                break;
            case 1:
                sport = sportArray[RowIndex];
                break;
            default:
                break;
        }

        // Both fields are passed on every selection, so the column that did not change keeps its
        // earlier value in the adapter.
        adapter_listView_shop.setFilter(area, sport);
        adapter_listView_shop.LocalReload();
    }

    @Override
    public void sendMsg(int msg, String content) {

    }

    @Override
    public void sendMsg(int msg) {

        // The meaning of each code comes from the adapter. Load-more is switched off only for
        // codes 0 and 3, the end-of-data cases.
        switch (msg) {

            // Load-more stays enabled so the user can pull again to retry.
            case -3://加载更多失败
                xlv_shop.stopLoadMore();
                xlv_shop.setPullLoadEnable(true);

                break;
            case -2://刷新失败
                xlv_shop.stopRefresh();
                Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                break;
            // Only the load-more indicator is stopped; the refresh indicator and the load-more
            // setting are left as they are.
            case -1://异常
                xlv_shop.stopLoadMore();
                break;
            case 0://加载结束
                xlv_shop.stopLoadMore();
                xlv_shop.setPullLoadEnable(false);
                break;
            case 1://加载更多成功
                xlv_shop.stopLoadMore();
                xlv_shop.setPullLoadEnable(true);
                break;
            case 2://刷新成功
                // A Timestamp is a Date subclass, so it can be passed to Utils.format to build the
                // "last refreshed" label.
                Date date = new Timestamp(System.currentTimeMillis());
                xlv_shop.setRefreshTime(Utils.format.format(date));

                xlv_shop.stopRefresh();
                xlv_shop.setPullLoadEnable(true);
                break;
            case 3://刷新而加载结束
                xlv_shop.stopRefresh();
                xlv_shop.stopLoadMore();
                xlv_shop.setPullLoadEnable(false);
                break;
            default:
                break;
        }
    }
}
