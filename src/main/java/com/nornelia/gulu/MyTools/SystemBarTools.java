/*
 * Colours the status bar with a hex colour string, choosing the method by Android version; below
 * KitKat it does nothing.
 */
package com.nornelia.gulu.MyTools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** Tints the status bar: its colour from Lollipop on, a translucent bar over a tint view on KitKat. */
public class SystemBarTools {

    public static void setStatusBar(Activity activity, String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears translucency first, because the bar colour only shows when the window draws
            // the system bar backgrounds itself.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The system's status bar height resource; if it is missing the id is 0 and the tint
            // view gets zero height.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            View tint = new View(activity);
            // Color.parseColor accepts strings like #f93201 and throws IllegalArgumentException on
            // one it cannot parse.
            tint.setBackgroundColor(Color.parseColor(color));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tint, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0));
        }
    }
}
