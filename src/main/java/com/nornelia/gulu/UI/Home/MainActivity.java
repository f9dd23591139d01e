/*
 * Hosts the main screen. It colours the status bar on KitKat and later, initialises the image
 * loader, builds the bottom tab grid and selects tab 0. Back presses are intercepted so that two
 * presses close together send the app to the home screen.
 */
package com.nornelia.gulu.UI.Home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_GridView_Tab;
import com.nornelia.gulu.MyTools.SystemBarTools;
import com.nornelia.gulu.MyTools.UIL.UILApplication;
import com.nornelia.gulu.MyView.MyGridView;
import com.nornelia.gulu.R;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private MyGridView GV_tab;
    private Adapter_GridView_Tab adapter_gridView_tab;
    private long lastBackPressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs before initView builds the tabs, so image loading is configured before any tab
        // content appears.
        UILApplication.initImageLoader(getApplicationContext());
        initView();
    }

    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTools.setStatusBar(MainActivity.this, "#f93201");
        }
        GV_tab = (MyGridView) findViewById(R.id.GV_tab);
        adapter_gridView_tab = new Adapter_GridView_Tab(getApplicationContext(), MainActivity.this);
        GV_tab.setAdapter(adapter_gridView_tab);
        adapter_gridView_tab.setCurrentFragment(0);
    }

    @Override
    public void onClick(View v) {

    }

    /** A second back press within two seconds sends the app to the home screen. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // lastBackPressed starts at 0, so the first press always takes the toast branch. For
            // example, presses at 10000 ms and 11500 ms differ by 1500 ms, which is under 2000, so
            // the second press launches the home screen. If the gap is 2500 ms, the toast is shown
            // again.
            if (System.currentTimeMillis() - lastBackPressed < 2000) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                lastBackPressed = System.currentTimeMillis();
                return true;
            } else {
                Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_LONG).show();
                lastBackPressed = System.currentTimeMillis();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
