// Stand-in for the ViewPager tab indicator library (com.shizhefei.view.indicator), which no registry serves.
// Ties a FixedIndicatorView to a support ViewPager: setAdapter builds the tabs and gives the pager
// a fragment adapter (replacing any earlier one, whose fragments are removed); a selected page
// marks its tab and calls onIndicatorPageChange(previous, current).
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    private final FixedIndicatorView indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener listener;
    private int currentItem;

    public IndicatorViewPager(FixedIndicatorView indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This is empty here, so the tabs change only when a page is selected. The real
            // library moves its indicator along while a page is being dragged.
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int pre = currentItem;
                currentItem = position;
                IndicatorViewPager.this.indicator.select(position);
                if (listener != null) listener.onIndicatorPageChange(pre, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        indicator.setTabs(adapter, viewPager);
        viewPager.setAdapter(adapter.pagerAdapter);
        currentItem = viewPager.getCurrentItem();
        indicator.select(currentItem);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /** Pages are fragments added to the pager's container; a page destroyed by the pager is removed. */
    public static abstract class IndicatorFragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction transaction;
        private Fragment currentFragment;

        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = getFragmentForPage(position);
                transaction().add(container.getId(), fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                transaction().remove((Fragment) object);
                if (object == currentFragment) currentFragment = null;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                currentFragment = (Fragment) object;
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (transaction != null) {
                    transaction.commitAllowingStateLoss();
                    transaction = null;
                    fragmentManager.executePendingTransactions();
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return ((Fragment) object).getView() == view;
            }

            @Override
            public int getItemPosition(Object object) {
                return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        private FragmentTransaction transaction() {
            if (transaction == null) transaction = fragmentManager.beginTransaction();
            return transaction;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
