/*
 * Follows touches itself to spot a pull down from the top, and uses onScroll to spot the end of
 * the list. mRefreshing and mLoading keep each request from firing again until its completion
 * call, and a refresh in progress also blocks load-more. A header text view shows how the pull
 * stands.
 */
package com.k12.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks its listener to refresh when pulled down from the top, and to load more when
 * scrolled to its end. onComplete ends either.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    public interface PullRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private PullRefreshListener mListener;
    private boolean mCanRefresh = true;
    private boolean mCanLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    /** The row count at the last load-more: the end of a list that didn't grow asks no more. */
    private int mLoadedAt = -1;
    /**
     * -1 means the current gesture did not start with the top of the list in view, so it can't
     * trigger a refresh.
     */
    private float mDownY = -1;
    private final TextView mHint;
    private final int mPullPx;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull threshold is 60 dp in pixels, for example 120 px at density 2.0.
        mPullPx = (int) (60 * getResources().getDisplayMetrics().density);
        mHint = new TextView(context);
        mHint.setGravity(Gravity.CENTER);
        mHint.setVisibility(GONE);
        // The hint is a header that can't be selected, and getHeaderViewsCount includes it.
        addHeaderView(mHint, null, false);
        setOnScrollListener(this);
    }

    public void setPullRefreshListener(PullRefreshListener l) {
        mListener = l;
    }

    public void setCanRefresh(boolean can) {
        mCanRefresh = can;
    }

    public void setCanLoadMore(boolean can) {
        mCanLoadMore = can;
    }

    public void onRefreshComplete() {
        // mLoadedAt is reset only when a refresh was really running, so the end of the refreshed
        // list may ask for more again even at the same row count.
        if (mRefreshing) {
            mLoadedAt = -1;
        }
        mRefreshing = false;
        mHint.setVisibility(GONE);
    }

    /** Ends a refresh; the time of the update is not shown. */
    public void onRefreshComplete(String updateTime) {
        onRefreshComplete();
    }

    public void onLoadMoreComplete() {
        mLoading = false;
    }

    public void onComplete() {
        onRefreshComplete();
        onLoadMoreComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is kept only when position 0, the hint header, is the first
                // visible item.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && mCanRefresh && !mRefreshing) {
                    boolean far = ev.getY() - mDownY > mPullPx;
                    mHint.setText(far ? "松开刷新" : "下拉刷新");
                    // The hint shows only while the finger is below its starting point, and it
                    // switches text once the pull passes mPullPx.
                    mHint.setVisibility(ev.getY() > mDownY ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A refresh starts only if the finger is released more than mPullPx below the
                // start and a listener is set.
                if (mDownY >= 0 && mCanRefresh && !mRefreshing && ev.getY() - mDownY > mPullPx && mListener != null) {
                    mRefreshing = true;
                    mHint.setText("正在刷新…");
                    mHint.setVisibility(VISIBLE);
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    mHint.setVisibility(GONE);
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        // The event always reaches ListView as well, so the list keeps scrolling normally during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // For example, with 1 header, no footers and total 21, first 15 with 6 visible gives 21 >=
        // 21 and 21 > 1, so load-more fires and mLoadedAt becomes 21. If the list is still 21 rows
        // long afterwards, it won't fire again until a refresh resets mLoadedAt.
        if (mCanLoadMore && !mLoading && !mRefreshing && mListener != null && visible > 0 && first + visible >= total
                && total > getHeaderViewsCount() + getFooterViewsCount() && total != mLoadedAt) {
            mLoading = true;
            mLoadedAt = total;
            mListener.onLoadMore();
        }
    }
}
