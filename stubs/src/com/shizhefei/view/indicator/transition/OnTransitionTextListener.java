// Stand-in for the ViewPager tab indicator library (com.shizhefei.view.indicator), which no registry serves.
// Colours a tab's text: the select colour on the selected tab, the unselect colour on the others
// (a tab view that is not a TextView is left as it is).
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {
    private int selectColor, unSelectColor;

    public OnTransitionTextListener() {
    }

    public OnTransitionTextListener setColorId(Context context, int selectColorResId, int unSelectColorResId) {
        selectColor = context.getResources().getColor(selectColorResId);
        unSelectColor = context.getResources().getColor(unSelectColorResId);
        return this;
    }

    /** Called by FixedIndicatorView for each tab when the selection changes. */
    public void onTabSelected(View tab, boolean selected) {
        if (tab instanceof TextView) ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
    }
}
