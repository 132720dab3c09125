/*
 * Checks EndlessScrollListener's rule for asking for the next page by feeding one onScrolled call
 * a layout manager with fixed counts. The counter and flags are fields, so the anonymous listener
 * reads the test's current state and loads accumulate across calls.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int loads;
    private boolean loading;
    private boolean lastPage;

    /**
     * When visible + firstVisible reaches total, the last item is on screen; dy 10 is a downward
     * scroll.
     */
    private void scroll(final int visible, final int firstVisible, final int total) {
        LinearLayoutManager layout = new LinearLayoutManager(context) {
            @Override
            public int getChildCount() {
                return visible;
            }

            @Override
            public int getItemCount() {
                return total;
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return firstVisible;
            }
        };
        new EndlessScrollListener(layout) {
            @Override
            protected void onLoadMore() {
                loads++;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        }.onScrolled(new RecyclerView(context), 0, 10);
    }

    @Test
    public void loadsMoreOnlyAtTheEndWhileIdleAndPagesRemain() {
        // 5 + 15 = 20 reaches the end, so there is one load.
        scroll(5, 15, 20);
        assertEquals(1, loads);

        // 5 + 14 = 19 stops short of 20, and an empty list must not load either.
        scroll(5, 14, 20);
        scroll(0, -1, 0);
        // At the end but already loading, and then at the end on the last page: neither case adds
        // a load.
        loading = true;
        scroll(5, 15, 20);
        loading = false;
        lastPage = true;
        scroll(5, 15, 20);
        assertEquals(1, loads);
    }
}
