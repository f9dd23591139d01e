// Stand-in for the Baidu map SDK (not served by any registry): a change of map status for BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
