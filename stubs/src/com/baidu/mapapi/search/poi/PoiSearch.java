// Stand-in for the Baidu search SDK (not served by any registry): no search service is reached.
// searchNearby looks in a fixed list of named places in Suzhou for names containing the keyword
// within the radius (great-circle metres), and posts the result, nearest first, to the listener
// on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    /** name, address, latitude, longitude */
    static final Object[][] PLACES = {
            {"苏州市体育中心", "苏州市姑苏区三香路1131号", 31.2985, 120.5860},
            {"苏州奥林匹克体育中心", "苏州工业园区中新大道东999号", 31.3130, 120.7390},
            {"苏州大学天赐庄校区体育馆", "苏州市姑苏区十梓街1号", 31.3040, 120.6430},
            {"拙政园", "苏州市姑苏区东北街178号", 31.3268, 120.6299},
            {"观前街", "苏州市姑苏区观前街", 31.3110, 120.6250},
            {"苏州火车站", "苏州市姑苏区苏站路27号", 31.3302, 120.6100},
            {"金鸡湖", "苏州工业园区金鸡湖大道", 31.3150, 120.6780},
            {"虎丘", "苏州市姑苏区虎丘山门内8号", 31.3370, 120.5780},
    };

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        final List<PoiInfo> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            PoiInfo info = new PoiInfo();
            info.name = (String) p[0];
            info.address = (String) p[1];
            info.location = new LatLng((Double) p[2], (Double) p[3]);
            if (info.name.contains(option.keyword) && distance(option.location, info.location) <= option.radius) {
                found.add(info);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(option.location, a.location), distance(option.location, b.location));
            }
        });
        final OnGetPoiSearchResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
            }
        });
        return true;
    }

    /** Great-circle distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
