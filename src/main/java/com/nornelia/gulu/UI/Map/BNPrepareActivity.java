/*
 * Builds a geo: URI for the destination in the extras and uses the current location as the start
 * point when the location service has one. It hands the URI to whatever app handles ACTION_VIEW,
 * then finishes without showing a layout.
 */
package com.nornelia.gulu.UI.Map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.nornelia.gulu.MyTools.BD.BDLocationService;

/**
 * 导航：把从当前位置到目的地（Lat、Lng、DesName）的路线交给设备上的导航应用，然后关闭。
 */
public class BNPrepareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing Lat or Lng reads as 0.0, and a missing name reads as empty.
            String uri = "geo:0,0?q=" + bundle.getDouble("Lat") + "," + bundle.getDouble("Lng")
                    + "(" + Uri.encode(bundle.getString("DesName", "")) + ")";
            BDLocation location = BDLocationService.getBdLocation();
            if (location != null) {
                // substring(7) drops the leading "geo:0,0". For example, destination 30.5,114.3
                // named A with a fix at 30.6,114.2 gives "geo:30.6,114.2?q=30.5,114.3(A)".
                uri = "geo:" + location.getLatitude() + "," + location.getLongitude() + uri.substring(7);
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "未找到导航应用", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs whether or not extras were given or an app was found.
        finish();
    }
}
