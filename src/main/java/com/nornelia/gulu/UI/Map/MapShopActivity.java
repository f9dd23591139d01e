/*
 * Shows a list of shops as markers on a Baidu map centred on the device's stored location, and
 * opens an info window for a tapped marker with a link to that shop's detail screen. The shop list
 * arrives as a JSON string in the "ShopList" intent extra and is parsed through GsonUtils into
 * glShopList. Each marker stores its position in that list under "ShopIndex", so showLocation can
 * look the shop back up, which means the markers and the list must stay in the same order. The
 * MapView is driven through the activity lifecycle callbacks at the end.
 */
package com.nornelia.gulu.UI.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.nornelia.gulu.DataHandle.Entities.GlShop;
import com.nornelia.gulu.DataHandle.RESTful_Service.GsonUtils;
import com.nornelia.gulu.MyTools.BD.BDLocationService;
import com.nornelia.gulu.MyTools.MyActivity.SlideBackActivity;
import com.nornelia.gulu.R;
import com.nornelia.gulu.UI.Shop.ShopDetailActivity;

import java.util.List;

public class MapShopActivity extends SlideBackActivity implements View.OnClickListener {

    /**
     * Map view from the layout; it is given the activity's pause, resume and destroy calls below.
     */
    private MapView mMapView = null;

    private BaiduMap mBaiduMap;

    /**
     * Parsed shop list; the shop at index i here belongs to the marker whose "ShopIndex" is i.
     */
    private List<GlShop> glShopList;

    private InfoWindow mInfoWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_shop);
        initView();
    }

    /*
    初始化
     */
    public void initView() {
        //初始化状态栏
        super.setStatusBar();
        //初始化返回键
        super.setBackIconEnable(true);
        //设置标题
        super.setTitle("地图");

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // The centre comes from BDLocationService's stored location, read once for latitude and
        // once for longitude, and is applied together with zoom level 12 in a single status
        // update.
        LatLng cenpt = new LatLng(BDLocationService.getBdLocation().getLatitude(), BDLocationService.getBdLocation().getLongitude());
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(12)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

        mBaiduMap.setMapStatus(mMapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                showLocation(marker);
                return false;
            }
        });

        //获取数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The callback receives the parsed list, and everything that depends on glShopList,
            // including the markers, is built inside it.
            GsonUtils.getObjectByString(bundle.getString("ShopList", ""), new TypeToken<List<GlShop>>() {

            }, new GsonUtils.GsonCallBack() {
                @Override
                public void callBack(Object object) {
                    glShopList = (List<GlShop>) object;
                    // Clearing first removes any overlays already on the map, so running this
                    // again does not stack duplicate markers.
                    mBaiduMap.clear();
                    for (int i = 0; i < glShopList.size(); i++) {
                        Bundle temp = new Bundle();
                        // A fresh Bundle per marker carries its list position, so a click maps
                        // back to exactly one shop; the third shop, for example, gets ShopIndex 2.
                        temp.putInt("ShopIndex", i);
                        LatLng point = new LatLng(glShopList.get(i).getShopLat(), glShopList.get(i).getShopLng());
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.map_location_);
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap)
                                .extraInfo(temp);
                        mBaiduMap.addOverlay(option);
                    }
                }
            });
        }
    }

    private void showLocation(Marker marker) {
        // A missing ShopIndex falls back to 0, the first shop. This reads glShopList, which is
        // filled in the same callback that creates the markers.
        int index = marker.getExtraInfo().getInt("ShopIndex", 0);
        final GlShop glShop = glShopList.get(index);

        View view = LayoutInflater.from(this).inflate(R.layout.adapter_info_window_shop, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);

        tv_name.setText(glShop.getShopName());
        tv_address.setText(glShop.getShopAddress());

        RelativeLayout rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the shop id is passed on; ShopDetailActivity receives it under "ShopId".
                bundle.putInt("ShopId", glShop.getShopId());
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(), ShopDetailActivity.class);
                startActivity(intent);
            }
        });

        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }

        };

        // The info window is anchored at the marker's position with a vertical offset of -60.
        mInfoWindow = new InfoWindow(view, marker.getPosition(), -60);

        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is not lifecycle-aware by itself, so destroy, pause and resume are passed
        // on from the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
