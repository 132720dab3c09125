/*
 * Runs the search results screen under Robolectric against the fake server, covering the path from
 * the query passed in the data extra to paged results. It also checks the empty and failed states,
 * the loading footer's error and retry, and the choice of error text. Search answers are keyed by
 * query and page, with a default answer that holds no results. Tests override paths before the
 * activity is built, and the server is stopped after each test.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoSearchedActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;

import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.page;
import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchedActivityTest {
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        // The /api/search default has no names, which the no-results test relies on for any query
        // without its own answer.
        server = new FakeServer()
                .answer("/api/videos", page(1, "1"))
                .answer("/api/songs", page(1, "2"))
                .answer("/api/search", page(0, "1"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static VideoSearchedActivity search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSearchedActivity.class)
                .putExtra("data", query);
        return Robolectric.buildActivity(VideoSearchedActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFromTheStartScreenShowsPagedResults() {
        // Two pages for rain, so the list must end with all three titles in order.
        server.answer("/api/search?q=rain&page=1", page(2, "1", "Rain A", "Rain B"))
                .answer("/api/search?q=rain&page=2", page(2, "1", "Rain C"));
        MainActivity main = MainActivityTest.start();
        EditText searchText = main.findViewById(R.id.searchText);
        searchText.setText("rain");
        // The search key on the start screen's field starts the results screen with the typed text
        // in the data extra.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("rain", intent.getStringExtra("data"));

        VideoSearchedActivity results = Robolectric.buildActivity(VideoSearchedActivity.class, intent)
                .setup().get();
        RecyclerView list = results.findViewById(R.id.recyclerview);

        // The toolbar title is looked up from the window's decor view and shows the query.
        assertEquals("rain", text(results.getWindow().getDecorView(), R.id.titletoolbar));
        waitFor(() -> MainActivityTest.titles(list).size() == 3);
        assertEquals("[Rain A, Rain B, Rain C]", MainActivityTest.titles(list).toString());
        // Three items and no more shows that no loading footer is left once the last page is in.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, results.findViewById(R.id.main_progress_bar).getVisibility());
    }

    @Test
    public void noResultsSayThatNoSearchTextIsAvailable() {
        VideoSearchedActivity results = search("nothing");
        View errorLayout = results.findViewById(R.id.error_layout);

        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("No Search Text Available", text(results.getWindow().getDecorView(), R.id.error_txt_cause));
        // With nothing found, the list itself is hidden, not just empty.
        assertEquals(View.GONE, results.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void failedSearchShowsTheErrorAndRetryLoadsAgain() {
        // Every search request fails, so the first load shows the full-screen error.
        server.fail("/api/search");
        VideoSearchedActivity results = search("rain");
        View errorLayout = results.findViewById(R.id.error_layout);
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong", text(results.getWindow().getDecorView(), R.id.error_txt_cause));

        // Both the general answer and the page-specific answer are replaced before retry, so the
        // reload gets one page with Rain A.
        server.answer("/api/search", page(1, "1")).answer("/api/search?q=rain&page=1", page(1, "1", "Rain A"));
        results.findViewById(R.id.error_btn_retry).performClick();
        RecyclerView list = results.findViewById(R.id.recyclerview);

        waitFor(() -> MainActivityTest.titles(list).size() == 1);
        // A successful retry hides the error layout again.
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals("[Rain A]", MainActivityTest.titles(list).toString());
        assertEquals("a single page has no loading footer", 1, list.getAdapter().getItemCount());
    }

    @Test
    public void failedNextPageShowsTheErrorInTheFooterUntilRetryIsTapped() {
        // Page 1 works and page 2 fails, so the list shows one item, with the footer and its error
        // in row 1.
        server.answer("/api/search?q=rain&page=1", page(2, "1", "Rain A"))
                .fail("/api/search?q=rain&page=2");
        VideoSearchedActivity results = search("rain");
        RecyclerView list = results.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2
                && list.getChildAt(1).findViewById(R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE);
        View footer = list.getChildAt(1);
        assertEquals("Something went wrong", text(footer, R.id.loadmore_errortxt));
        // While the error shows, the footer's spinner is gone.
        assertEquals(View.GONE, footer.findViewById(R.id.loadmore_progress).getVisibility());

        // Retry in the footer flips it back to the spinner.
        footer.findViewById(R.id.loadmore_retry).performClick();
        waitFor(() -> list.getChildAt(1).findViewById(R.id.loadmore_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.loadmore_errorlayout).getVisibility());
    }

    @Test
    public void failedNextPageIsAskedForAgainAtTheNextScrollAfterRetry() {
        // Ten items put the footer at adapter position 10 and give the list room to scroll.
        String[] names = new String[10];
        for (int i = 0; i < names.length; i++) names[i] = "Rain " + i;
        server.answer("/api/search?q=rain&page=1", page(2, "1", names))
                .refuse("/api/search?q=rain&page=2");
        RecyclerView list = search("rain").findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        // A large scroll reaches the end and asks for page 2, which is refused, so the footer
        // shows its error.
        list.scrollBy(0, 100000);
        waitFor(() -> footerShows(list, R.id.loadmore_errorlayout));

        server.answer("/api/search?q=rain&page=2", page(2, "1", "Rain X"));
        // After retry the footer shows its spinner, and scrolling back a little and then to the
        // end again must bring the new page in.
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.loadmore_retry).performClick();
        waitFor(() -> footerShows(list, R.id.loadmore_progress));
        // A small scroll up and then down gives the scroll listener a fresh scroll to react to.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);

        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        // The footer item has no thumbnail, so a non-null one at the end means the footer was
        // replaced by Rain X.
        waitFor(() -> adapter.getItem(adapter.getItemCount() - 1).getThumbnail() != null);
        assertEquals(11, adapter.getItemCount());
        assertEquals("v/Rain X.webp", adapter.getItem(10).getThumbnail());
        // Page 2 is asked for twice in all: the refused try and the one after retry, with no
        // duplicate from the extra scrolls.
        assertEquals(2, server.requests.stream().filter(path -> path.endsWith("page=2")).count());
    }

    private static boolean footerShows(RecyclerView list, int id) {
        // Null until that row is laid out, so callers can poll it.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(10);
        return footer != null && footer.itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void errorMessagesTellNoInternetTimeoutAndOtherFailuresApart() throws Exception {
        VideoSearchedActivity results = search("rain");
        // getErrorMessage is private, so it is called through reflection.
        Method message = VideoSearchedActivity.class.getDeclaredMethod("getErrorMessage", Throwable.class);
        message.setAccessible(true);

        // With a network present, a timeout gets its own text and other I/O errors get the general
        // one.
        assertEquals("The server took too long to answer",
                message.invoke(results, new SocketTimeoutException()));
        assertEquals("Something went wrong", message.invoke(results, new IOException()));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the no-internet text wins even for a timeout, so connectivity
        // is checked before the exception type.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection", message.invoke(results, new SocketTimeoutException()));
    }
}
