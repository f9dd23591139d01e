/*
 * Centres a map at zoom 16 on the Lat and Lng extras and marks the point. The top-right confirm
 * action returns the same coordinates with RESULT_OK and closes the screen. Nothing on screen
 * moves the point, so the result always equals the input.
 */
package com.nornelia.gulu.UI.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;

/**
 * 地址二次确认：在地图上显示 Lat、Lng 所指的点，点“确认”后把该点返回给调用者。
 */
public class MapSelectLocationActivity extends SlideBackActivity implements View.OnClickListener {

    /**
     * Written only in initView from the extras. They stay 0.0 when no extras arrive, so the map
     * then shows 0,0.
     */
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_location);
        initView();
    }

    public void initView() {
        super.setStatusBar();
        super.setBackIconEnable(true);
        super.setTitle("确认地址");
        super.setRightActionName("确认");
        super.enableRightAction(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lat = bundle.getDouble("Lat");
            lng = bundle.getDouble("Lng");
        }
        LatLng point = new LatLng(lat, lng);
        BaiduMap mBaiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build()));
        mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_)));
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the base class first; only rl_right_action is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_right_action:
                Intent intent = new Intent();
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                // The caller gets this point back only if it used startActivityForResult, and it
                // reads the point from the "Lat" and "Lng" extras.
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
