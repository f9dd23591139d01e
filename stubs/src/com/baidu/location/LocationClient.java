// Stand-in for the Baidu location SDK (not served by any registry): no positioning is done. start()
// posts one position to the registered listeners on the main looper: the system properties
// location.lat / location.lng, by default a point in Suzhou (31.2990, 120.5853). Nothing is
// reported after stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "31.2990")));
        location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "120.5853")));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
