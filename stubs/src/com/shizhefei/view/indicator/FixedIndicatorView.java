// Stand-in for the ViewPager tab indicator library (com.shizhefei.view.indicator), which no registry serves.
// A horizontal row of equal-width tabs, one per page, made by the adapter's getViewForTab. Tapping
// a tab shows its page; the selected tab is marked selected and coloured by the transition listener.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout {
    private OnTransitionTextListener transitionListener;

    public FixedIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
    }

    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, this);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            if (transitionListener != null) transitionListener.onTabSelected(tab, i == position);
        }
    }
}
