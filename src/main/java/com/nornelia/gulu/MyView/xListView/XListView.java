/*
 * Adds a pull-down header and a load-more footer to a ListView. onTouchEvent resizes the header's
 * content as the finger moves; on release past mHeaderHeight it enters the refreshing state and
 * calls onRefresh. A footer tap, or a scroll that settles with the footer visible, calls
 * onLoadMore. The flags mPullRefreshing and mPullLoading block repeated calls until the owner ends
 * each one with stopRefresh or stopLoadMore. The list registers itself as its own scroll listener
 * and forwards events to the listener set through setOnScrollListener.
 */
package com.nornelia.gulu.MyView.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelia.gulu.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 顶部下拉超过头部高度后松开 → onRefresh；点击底部"查看更多"或滚动到底 → onLoadMore
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divides finger travel when pulling, so a 90 px drag grows the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;   //使用者的滚动监听，由本类转发

    private View mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;                  //松开即刷新的高度

    private View mFooterView;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;

    /**
     * -1 marks that no gesture is in progress; onTouchEvent then takes the current position as the
     * start.
     */
    private float mLastY = -1;
    private int mScrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The overridden setOnScrollListener only stores the caller's listener, so this super call
        // is what makes the list report scrolling here.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // Read from the inflated layout before setHeaderHeight(0) below overwrites the same
        // params.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        addHeaderView(mHeaderView, null, false);
        setHeaderHeight(0);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // During a refresh the header stays open, and stopRefresh closes it later.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Only the hint text is hidden: the footer view stays in the list, and startLoadMore
        // ignores taps while loading is disabled.
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    // The height is set on the content: ListView measures a header whose own height is 0 as wrap content.
    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights from pushing the header up are clamped to 0.
        if (height < 0) height = 0;
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
        // While refreshing, the hint set at release stays in place instead of being replaced by
        // the pull hints.
        if (!mPullRefreshing) {
            mHeaderHint.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // A second trigger while loading is ignored, so the owner must call stopLoadMore before
        // the next onLoadMore.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose earlier events did not set mLastY, so the first move gets a delta
        // of 0 rather than one measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull starts only with the list at the top and the finger moving down. Once the
                // header is open, upward moves also shrink it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    // Past the release height the header snaps back to exactly mHeaderHeight and
                    // stays there while refreshing; short of it, the header closes.
                    if (getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新");
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Loading triggers only on the change into idle, with at least one data row and the footer as
     * the last visible position. With 1 header, 10 rows and the footer, getCount is 12, so
     * position 11 must be visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止时最后一行已是底部"查看更多" → 加载更多
        if (scrollState == SCROLL_STATE_IDLE && mScrollState != SCROLL_STATE_IDLE
                && getAdapter() != null && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
