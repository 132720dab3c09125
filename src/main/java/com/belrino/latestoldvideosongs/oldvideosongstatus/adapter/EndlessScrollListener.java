/*
 * Scroll callback that asks a subclass for the next page once the last row shows. The subclass
 * also supplies isLoading and isLastPage, which gate each call.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    protected abstract void onLoadMore();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        // With 10 rows shown from position 40 of 50 items, 10 + 40 >= 50 triggers onLoadMore. A
        // first position of -1, meaning no row is laid out, never does.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

        // Load the next page once the end of the list is reached
        if (!isLoading() && !isLastPage() &&
                visibleItemCount + firstVisibleItemPos >= totalItemCount && firstVisibleItemPos >= 0)
        {
            onLoadMore();
        }
    }
}
