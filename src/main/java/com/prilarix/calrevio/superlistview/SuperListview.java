package com.prilarix.calrevio.superlistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView inside a SwipeRefreshLayout, with a "load more" spinner at the bottom.
 * <p>
 * When the user scrolls to within {@link #setNumberBeforeMoreIsCalled(int)} items of the end,
 * the OnMoreListener is asked once for more; it is asked again only after
 * {@link #hideMoreProgress()}, which the listener calls when the page has arrived or when there
 * is nothing more to load. The spinner is a sibling of the list, not a list row, so the list's
 * rows (and its recycler listener) only ever see the adapter's own views.
 */
public class SuperListview extends FrameLayout {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mList;
    private ProgressBar mMoreProgress;

    private OnMoreListener mOnMoreListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private int mItemsBeforeMore;
    /** Set when the OnMoreListener is asked, cleared by hideMoreProgress. */
    private boolean mIsLoadingMore;

    public SuperListview(Context context) {
        super(context);
        init(context);
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the children. Pull-to-refresh stays off until a refresh listener is set, so a list
     * that nobody refreshes never shows a spinner that nothing would stop.
     */
    private void init(Context context) {
        mList = new ListView(context);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (mOnMoreListener != null && !mIsLoadingMore && totalItemCount > 0
                        && totalItemCount - lastVisibleItem <= mItemsBeforeMore) {
                    mIsLoadingMore = true;
                    mOnMoreListener.onMoreAsked(totalItemCount, mItemsBeforeMore, lastVisibleItem);
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        mSwipeRefresh = new SwipeRefreshLayout(context);
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.addView(mList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMoreProgress = new ProgressBar(context);
        mMoreProgress.setVisibility(GONE);
        addView(mMoreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mSwipeRefresh;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefresh.setOnRefreshListener(listener);
        mSwipeRefresh.setEnabled(true);
    }

    /**
     * Colours of the refresh spinner, given as colour resource ids.
     */
    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        mSwipeRefresh.setColorSchemeResources(color1, color2, color3, color4);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        mOnMoreListener = listener;
    }

    /**
     * How many items from the end of the list the OnMoreListener is asked for more.
     */
    public void setNumberBeforeMoreIsCalled(int items) {
        mItemsBeforeMore = items;
    }

    public void showMoreProgress() {
        mMoreProgress.setVisibility(VISIBLE);
    }

    /**
     * Hides the spinner and lets the next scroll near the end ask for more again.
     */
    public void hideMoreProgress() {
        mMoreProgress.setVisibility(GONE);
        mIsLoadingMore = false;
    }

    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mList.setOnItemLongClickListener(listener);
    }

    /**
     * The listener gets the list's scroll events after the load-more check has run.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setRecyclerListener(AbsListView.RecyclerListener listener) {
        mList.setRecyclerListener(listener);
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    /**
     * Reports the list's own scroll state, so that a SwipeRefreshLayout around this view (as in
     * the profile screen) only starts a refresh when the list is at its top.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return mList.canScrollVertically(direction);
    }
}
