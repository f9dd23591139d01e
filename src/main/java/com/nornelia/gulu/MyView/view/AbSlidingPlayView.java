/*
 * Shows a list of page views in a ViewPager that advances one page every mSleepTime milliseconds
 * after startPlay. A row of dots over the bottom centre marks the current page. mPages is the
 * single source for the adapter, the dot count and the click indices; addViews and removeAllViews
 * change it and then notify the adapter. Timing runs through a self-reposting runnable on a
 * main-looper Handler, so every step happens on the UI thread.
 */
package com.nornelia.gulu.MyView.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的页面（广告栏）：页面放在 ViewPager 中，每 sleepTime 毫秒翻到下一页，
 * 点击页面把页面序号交给 AbOnItemClickListener。下方圆点指示当前页。
 */
public class AbSlidingPlayView extends LinearLayout {

    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    private final List<View> mPages = new ArrayList<View>();
    private AbOnItemClickListener mOnItemClickListener;
    private int mSleepTime = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself on each run, so once started it keeps ticking even while there are fewer than
     * two pages. A changed sleep time takes effect on the next post.
     */
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mPages.size();
            if (count > 1) {
                // Wraps to the first page after the last: with 3 pages, item 2 advances to (2 + 1)
                // % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mSleepTime);
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            // A view can have only one parent, so a page still attached from an earlier
            // instantiation is detached before being added again.
            if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, which
            // keeps the pager in step after mPages is cleared or extended.
            return POSITION_NONE;
        }
    };

    public AbSlidingPlayView(Context context) {
        super(context);
        init(context);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        FrameLayout frame = new FrameLayout(context);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });
        frame.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPointLayout = new LinearLayout(context);
        mPointLayout.setOrientation(HORIZONTAL);
        int pad = dp(6);
        mPointLayout.setPadding(pad, pad, pad, pad);
        frame.addView(mPointLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** 清空所有页面（本控件自身的子View保留） */
    @Override
    public void removeAllViews() {
        mPages.clear();
        mAdapter.notifyDataSetChanged();
        mPointLayout.removeAllViews();
    }

    public void addViews(List<View> views) {
        for (View view : views) {
            // The index is fixed when the view is added. It continues after pages added by earlier
            // calls and starts again at 0 after removeAllViews.
            final int position = mPages.size();
            mPages.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
            View point = new View(getContext());
            // Each page gets one 7 dp dot with 3 dp on each side, so the dot count and the page
            // count always match.
            LayoutParams lp = new LayoutParams(dp(7), dp(7));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mPointLayout.addView(point, lp);
        }
        mAdapter.notifyDataSetChanged();
        // Redraws the dots for the pager's current item; onPageSelected handles later page
        // changes.
        updatePoints(mViewPager.getCurrentItem());
    }

    private void updatePoints(int current) {
        for (int i = 0; i < mPointLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are translucent white; a fresh
            // drawable per dot keeps them from sharing state.
            dot.setColor(i == current ? Color.WHITE : Color.parseColor("#80ffffff"));
            mPointLayout.getChildAt(i).setBackground(dot);
        }
    }

    /** 只有一种播放方式（1：播到最后一页后回到第一页） */
    public void setPlayType(int playType) {
    }

    public void setSleepTime(int sleepTime) {
        this.mSleepTime = sleepTime;
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void startPlay() {
        // Removing a pending run first means repeated calls restart the delay instead of stacking
        // extra timers.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.postDelayed(mPlayRunnable, mSleepTime);
    }
}
