/*
 * Gives plain activities the title bar helpers and the swipe-back gesture by forwarding each call
 * and each touch to a SlideBackHelper it owns. A subclass must set a content view holding the
 * title bar ids before calling the title methods, because they look those views up in the
 * activity.
 */
package com.nornelia.gulu.MyTools.MyActivity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.nornelia.gulu.R;

/** Base screen with the shared title bar (layout_title_bar) and swipe-from-left-edge to go back. */
public class SlideBackActivity extends Activity implements View.OnClickListener {
    private final SlideBackHelper slideBack = new SlideBackHelper(this);

    public void setStatusBar() {
        slideBack.setStatusBar();
    }

    public void setBackIconEnable(boolean enable) {
        slideBack.setBackIconEnable(enable);
    }

    public void setTitle(String title) {
        slideBack.setTextViewText(R.id.tv_title, title);
    }

    public void setRightActionName(String name) {
        slideBack.setTextViewText(R.id.tv_right_action, name);
    }

    public void enableRightAction(boolean enable) {
        slideBack.enableRightAction(enable);
    }

    public void setTextViewText(int viewId, String text) {
        slideBack.setTextViewText(viewId, text);
    }

    public void showView(int viewId, boolean show) {
        slideBack.showView(viewId, show);
    }

    @Override
    public void onClick(View v) {
        slideBack.onClick(v);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees each touch first; once it finishes the activity, the event is consumed
        // and never reaches the views.
        return slideBack.onTouch(ev) || super.dispatchTouchEvent(ev);
    }
}
