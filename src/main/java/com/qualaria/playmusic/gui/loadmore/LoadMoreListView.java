package com.qualaria.playmusic.gui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for more rows when the user scrolls to the last row.
 * Further requests wait until onLoadMoreComplete() is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading = false;

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner once the extra rows are in the adapter.
     */
    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that stops on the last row asks for more.
        if (scrollState == SCROLL_STATE_IDLE && onLoadMoreListener != null && !loading
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
