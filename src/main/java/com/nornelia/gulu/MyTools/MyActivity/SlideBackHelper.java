package com.nornelia.gulu.MyTools.MyActivity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nornelia.gulu.MyTools.SystemBarTools;
import com.nornelia.gulu.R;

/**
 * Title bar helpers and the swipe-back gesture shared by SlideBackActivity and
 * SlideBackFragmentActivity: a touch that starts within 20dp of the left edge and moves right more
 * than a third of the screen width finishes the activity.
 */
class SlideBackHelper {
    private final Activity activity;
    private float downX = -1;

    SlideBackHelper(Activity activity) {
        this.activity = activity;
    }

    void setStatusBar() {
        SystemBarTools.setStatusBar(activity, "#f93201");
    }

    void setBackIconEnable(boolean enable) {
        showView(R.id.iv_back, enable);
        activity.findViewById(R.id.iv_back).setOnClickListener((View.OnClickListener) activity);
    }

    void setTextViewText(int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    void enableRightAction(boolean enable) {
        showView(R.id.rl_right_action, enable);
        activity.findViewById(R.id.rl_right_action).setOnClickListener((View.OnClickListener) activity);
    }

    void showView(int viewId, boolean show) {
        activity.findViewById(viewId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            activity.finish();
        }
    }

    /** Returns true when the gesture has finished the activity. */
    boolean onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() < 20 * activity.getResources().getDisplayMetrics().density ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > activity.getWindow().getDecorView().getWidth() / 3f) {
                    downX = -1;
                    activity.finish();
                    return true;
                }
                break;
            default:
                downX = -1;
        }
        return false;
    }
}
