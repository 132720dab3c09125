/*
 * Launches MainActivity under Robolectric against a FakeServer and checks its three tabs: titles
 * and adapters, loading each list's pages as it scrolls with no footer after the last page, the
 * error view and reload for a failed first or later page, and the scroll-to-top button. The static
 * helpers start, tab and titles are shared with the saved-videos tests.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoGridAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideoListAdapter;
import com.melnykov.fab.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.page;
import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        // Default empty single pages for both lists, so a tab a test does not look at still loads
        // without error; tests add per-page answers on top, which win by their longer prefix.
        server = new FakeServer()
                .answer("/api/videos", page(1, "1"))
                .answer("/api/songs", page(1, "2"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    public static MainActivity start() {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static View tab(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // One looper slice after switching lets the chosen page's fragment create its view.
        pager.setCurrentItem(position);
        waitFor(() -> true);
        // Looked up by the tag form FragmentPagerAdapter gives its pages, built from the pager's
        // id and the position.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return fragment.getView();
    }

    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.video_tilte);
            // Rows without a title view, such as a loading footer, are skipped, so the list holds
            // item titles only.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void opensOnTheVideoSongAndDownloadsTabs() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);

        // Three tabs, titled from the resources that MainActivity loads into tabTitles.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Old Videos", pager.getAdapter().getPageTitle(0));
        assertEquals("Special Songs", pager.getAdapter().getPageTitle(1));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(2));
        assertTrue(((RecyclerView) tab(activity, 0).findViewById(R.id.recyclerview)).getAdapter()
                instanceof VideoListAdapter);
        assertNotNull(tab(activity, 2).findViewById(R.id.SavedRecyclerView));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void eachListTabShowsAllItsOwnPagesAsItScrolls() {
        // Three video pages of 2, 2 and 1 items, and two song pages of 2 and 1.
        server.answer("/api/videos?page=1", page(3, "1", "Song A", "Song B"))
                .answer("/api/videos?page=2", page(3, "1", "Song C", "Song D"))
                .answer("/api/videos?page=3", page(3, "1", "Song E"))
                .answer("/api/songs?page=1", page(2, "2", "Tune X", "Tune Y"))
                .answer("/api/songs?page=2", page(2, "2", "Tune Z"));
        MainActivity activity = start();
        RecyclerView videoList = tab(activity, 0).findViewById(R.id.recyclerview);
        // Each call scrolls far down and reads what is laid out; the waits finish once five videos
        // and three songs have arrived.
        waitFor(() -> scrolledToEnd(videoList).size() == 5);
        RecyclerView songList = tab(activity, 1).findViewById(R.id.recyclerview);
        waitFor(() -> scrolledToEnd(songList).size() == 3);

        assertTrue(videoList.getAdapter() instanceof VideoListAdapter);
        assertEquals("[Song A, Song B, Song C, Song D, Song E]", titles(videoList).toString());
        assertEquals("[Tune X, Tune Y, Tune Z]", titles(songList).toString());
        // Five items for five titles: the footer row is gone once page 3 of 3 is in, and likewise
        // three for the songs.
        assertEquals("no footer after the last page", 5, videoList.getAdapter().getItemCount());
        assertEquals(3, songList.getAdapter().getItemCount());
        // Each page was asked for once and in order, so neither tab's paging disturbed the
        // other's.
        assertEquals("[/api/videos?page=1, /api/videos?page=2, /api/videos?page=3]",
                requested("/api/videos").toString());
        assertEquals("[/api/songs?page=1, /api/songs?page=2]", requested("/api/songs").toString());
    }

    private List<String> scrolledToEnd(RecyclerView list) {
        // 10000 px is well past any row height, bringing the last rows, and any footer, into view.
        list.scrollBy(0, 10000);
        return titles(list);
    }

    private List<String> requested(String path) {
        List<String> asked = new ArrayList<>();
        for (String request : server.requests) if (request.startsWith(path)) asked.add(request);
        return asked;
    }

    @Test
    public void songTabShowsTheSongs() {
        server.answer("/api/songs?page=1", page(1, "2", "Tune X", "Tune Y"));
        RecyclerView list = tab(start(), 1).findViewById(R.id.recyclerview);

        waitFor(() -> titles(list).size() == 2);

        assertTrue(list.getAdapter() instanceof VideoGridAdapter);
        assertEquals("[Tune X, Tune Y]", titles(list).toString());
        // Songs use the grid adapter, unlike the video tab.
        assertEquals("a single page has no loading footer", 2, list.getAdapter().getItemCount());
    }

    @Test
    public void failedFirstPageShowsTheErrorViewAndReloadLoadsAgain() {
        // Every video request drops its connection.
        server.fail("/api/videos");
        View page = tab(start(), 0);
        View listFrame = page.findViewById(R.id.videosframelayout);
        View errorView = page.findViewById(R.id.layoutError);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        // On a failed first page the list frame is hidden while the error view shows.
        assertEquals(View.GONE, listFrame.getVisibility());

        // Replacing the list-wide entry removes the disconnect marker; the page=1 answer wins the
        // reload's request by its longer prefix.
        server.answer("/api/videos", page(1, "1")).answer("/api/videos?page=1", page(1, "1", "Song A"));
        page.findViewById(R.id.btnReload).performClick();
        RecyclerView list = page.findViewById(R.id.recyclerview);

        waitFor(() -> titles(list).size() == 1);
        assertEquals(View.VISIBLE, listFrame.getVisibility());
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void failedNextPageShowsTheErrorViewAndReloadBringsThatPageIn() {
        // Page 2 answers with status 500, which ApiClient's interceptor turns into a failure like
        // a lost connection.
        server.answer("/api/videos?page=1", page(3, "1", "Song A"))
                .refuse("/api/videos?page=2")
                .answer("/api/videos?page=3", page(3, "1", "Song C"));
        View page = tab(start(), 0);
        View errorView = page.findViewById(R.id.layoutError);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        // A later page's failure keeps the list frame, and page 1's rows, on screen beside the
        // error view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.videosframelayout).getVisibility());
        assertEquals("[Song A]", titles(list).toString());

        server.answer("/api/videos?page=2", page(3, "1", "Song B"));
        page.findViewById(R.id.btnReload).performClick();

        // After reload pages 2 and 3 both arrive; the wait needs the item count and the laid-out
        // titles at three, with no footer left.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && titles(list).size() == 3);
        assertEquals("[Song A, Song B, Song C]", titles(list).toString());
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void scrollToTopButtonShowsFurtherDownAndScrollsBackUp() {
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++) names[i] = "Song " + i;
        // Twenty items in one page, more than fit on screen, so the list can scroll.
        server.answer("/api/videos?page=1", page(1, "1", names));
        View page = tab(start(), 0);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        FloatingActionButton fab = page.findViewById(R.id.fab);
        waitFor(() -> titles(list).size() > 0);
        assertFalse(fab.isVisible());

        // Item 10 at the top counts as further down, so the button appears.
        layout.scrollToPositionWithOffset(10, 0);
        waitFor(fab::isVisible);
        fab.performClick();

        // The tap scrolls back to item 0, and the button hides there again.
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
        assertFalse(fab.isVisible());
    }
}
