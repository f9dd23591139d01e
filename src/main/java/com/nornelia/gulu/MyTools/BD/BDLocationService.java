/*
 * Starts one Baidu LocationClient on the application context and keeps its last reported location
 * in a static field for any screen to read.
 */
package com.nornelia.gulu.MyTools.BD;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/** Holds the latest location fix of a LocationClient started once for the whole app. */
public class BDLocationService {
    private static LocationClient locationClient;
    private static BDLocation bdLocation;

    public static void start(Context context) {
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Overwritten on each fix with no check, so getBdLocation returns null until the
                // first fix and the latest fix after that.
                bdLocation = location;
            }
        });
        locationClient.start();
    }

    public static BDLocation getBdLocation() {
        return bdLocation;
    }
}
