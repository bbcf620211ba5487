/*
 * A scroll listener for a RecyclerView with a LinearLayoutManager. It calls onLoadMore with a
 * rising page number once the end of the list comes within visibleThreshold items of the screen. A
 * loading flag stops further calls until the item count grows past the last recorded total, so the
 * subclass must add items for paging to go on. Pages start at 1, so the first call passes 2.
 */
package com.gardavan.igp2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
{

    public static String TAG = "EndlessRecyclerOnScrollListener";
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager)
    {
        this.mLinearLayoutManager = linearLayoutManager;
    }


    public abstract void onLoadMore(int current_page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // The flag starts true, so the first scroll only records the current count and clears the
        // flag, provided the list is non-empty.
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // For example, with 20 items, 8 on screen and item 7 first visible, 20 - 8 = 12 ≤ 7 + 5,
        // so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
        {
            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }
}
