/*
 * Turns scroll events from a RecyclerView driven by a LinearLayoutManager into two callbacks.
 * onReachTop fires only when the first visible position crosses to or from zero. onLoadMore is
 * gated by the loading flag and previousTotalItemCount: a load sets loading, and only an item
 * count larger than the last recorded one clears it. So one request is made per growth of the
 * list.
 */
package com.jaldevio.emelflafel.Adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

// Calls onLoadMore once each time the list is scrolled near its end and has grown since,
// and onReachTop as the top of the list is reached or left
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private boolean isAtTop = true;
    LinearLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        boolean atTop = mLayoutManager.findFirstVisibleItemPosition() <= 0;
        if (atTop != isAtTop) {
            isAtTop = atTop;
            onReachTop(atTop);
        }

        // A shrunken list lowers the baseline so that later growth is detected. An emptied list
        // also blocks loads until items arrive again.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 20 items and the last visible item at position 16, 16 + 5 = 21 > 20, so page 1 is
        // requested with a total of 20.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onReachTop(boolean isReachTop);
}
