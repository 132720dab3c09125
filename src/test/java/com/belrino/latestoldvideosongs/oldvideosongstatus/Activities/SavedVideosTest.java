/*
 * Drives the saved-videos screens through Robolectric against a FakeServer, with two clips and a
 * text file in the save folder. Most tests reach VideoSavedActivity the way a user does, from
 * MainActivity's button, then check selection mode, its menu actions, deletion, sharing, the
 * player, the file listing and the ad counter. Rows are found by their shown file name, and each
 * step that changes the screen is followed by a short run of the main looper so layout catches up
 * before the next assertion.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer;
import com.belrino.latestoldvideosongs.oldvideosongstatus.MainActivityTest;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.SmoothCheckBox;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.PageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.page;
import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private FakeServer server;
    private File clipA;
    private File clipB;

    @Before
    public void setUp() throws Exception {
        // Empty pages for both lists keep the main screen's tabs from failing while it serves as
        // the launch point.
        server = new FakeServer().answer("/api/videos", page(1, "1")).answer("/api/songs", page(1, "2"));
        clipA = FakeServer.saveFile("Clip A.mp4", "a");
        clipB = FakeServer.saveFile("Clip B.mp4", "b");
        // A non-video in the folder, so every list here should hold just the two clips.
        FakeServer.saveFile("notes.txt", "not a video");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static VideoSavedActivity openSavedScreen() {
        // Taking the intent from MainActivity's button checks that the button really targets this
        // screen.
        MainActivity main = MainActivityTest.start();
        main.findViewById(R.id.savedVideosButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoSavedActivity saved = Robolectric.buildActivity(VideoSavedActivity.class, intent).setup().get();
        // The tests read saved.menu, so the looper runs until the options menu has been created.
        waitFor(() -> saved.menu != null);
        return saved;
    }

    /** The row of the file, laid out in the list. */
    private static View row(VideoSavedActivity saved, File file) {
        RecyclerView list = saved.findViewById(R.id.SavedRecyclerView);
        // One main-looper slice, so any pending layout is done before the children are read.
        waitFor(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matched by the shown name because the tests do not rely on the listing's order.
            if (file.getName().equals(((TextView) row.findViewById(R.id.tvSavedVideoname)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No row for " + file);
    }

    private static boolean checked(VideoSavedActivity saved, File file) {
        return ((SmoothCheckBox) row(saved, file).findViewById(R.id.chkbox)).isChecked();
    }

    private static void tapMenu(VideoSavedActivity saved, int id) {
        saved.onOptionsItemSelected(new RoboMenuItem(id));
        waitFor(() -> true);
    }

    @Test
    public void downloadsTabListsTheSavedVideosAndATapPlaysOne() {
        // Tab 2 is Downloads; two rows means the clips are listed and notes.txt is not.
        View downloads = MainActivityTest.tab(MainActivityTest.start(), 2);
        RecyclerView list = downloads.findViewById(R.id.SavedRecyclerView);
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.img).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoSavedPlayerr.class.getName(), intent.getComponent().getClassName());
        // "Vplay" carries the full path, which starts in the save folder and ends in the name sent
        // as "VideoName".
        assertTrue(intent.getStringExtra("Vplay").startsWith(FakeServer.SAVE_FOLDER.getPath() + "/Clip "));
        assertTrue(intent.getStringExtra("Vplay").endsWith(intent.getStringExtra("VideoName")));
    }

    @Test
    public void longPressSelectsAndTheMenuSelectsAllClearsAndCloses() {
        VideoSavedActivity saved = openSavedScreen();
        // Outside selection mode the delete action is hidden.
        assertFalse(saved.menu.findItem(R.id.action_delete).isVisible());

        // A long press enters selection mode: it checks only that row, shows the check box on
        // every row, and swaps the menu so delete shows and rate-us hides.
        row(saved, clipA).findViewById(R.id.img).performLongClick();
        waitFor(() -> true);
        assertTrue(checked(saved, clipA));
        assertFalse(checked(saved, clipB));
        assertEquals(View.VISIBLE, row(saved, clipB).findViewById(R.id.chkbox).getVisibility());
        assertTrue(saved.menu.findItem(R.id.action_delete).isVisible());
        assertFalse(saved.menu.findItem(R.id.action_rate_us).isVisible());

        // In selection mode a plain tap toggles the row instead of playing it, so both clips are
        // now selected in the model.
        row(saved, clipB).findViewById(R.id.img).performClick();
        assertTrue(saved.videoItems.get(0).getEnabled() && saved.videoItems.get(1).getEnabled());
        // Select-all toggles: with everything selected the first tap clears all, and the second
        // selects all again.
        tapMenu(saved, R.id.action_select_all);
        assertFalse(checked(saved, clipA) || checked(saved, clipB));
        tapMenu(saved, R.id.action_select_all);
        assertTrue(checked(saved, clipA) && checked(saved, clipB));

        // Close leaves selection mode: the boxes are gone, every selection is cleared and the
        // normal menu returns.
        tapMenu(saved, R.id.action_close);
        assertEquals(View.GONE, row(saved, clipA).findViewById(R.id.chkbox).getVisibility());
        assertFalse(checked(saved, clipA) || checked(saved, clipB));
        assertTrue(saved.menu.findItem(R.id.action_rate_us).isVisible());
    }

    @Test
    public void selectionStaysWithItsFileWhileTheRowsScrollAway() throws Exception {
        // Twenty more files, Clip C through Clip V, make 22 rows, more than the screen holds, so
        // row views get recycled while scrolling.
        for (int i = 0; i < 20; i++) FakeServer.saveFile("Clip " + (char) ('C' + i) + ".mp4", "c");
        VideoSavedActivity saved = openSavedScreen();
        RecyclerView list = saved.findViewById(R.id.SavedRecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // The model's title at position 0, which the long press on the first laid-out row selects.
        String first = saved.videoItems.get(0).getTitle();
        list.getChildAt(0).findViewById(R.id.img).performLongClick();
        waitFor(() -> true);

        // Index 21 is the last of the 22 rows; going there and back rebinds the first row,
        // possibly into another view.
        list.scrollToPosition(21);
        waitFor(() -> true);
        list.scrollToPosition(0);
        waitFor(() -> true);

        List<String> selected = new ArrayList<>();
        for (PageInfo video : saved.videoItems) if (video.getEnabled()) selected.add(video.getTitle());
        // Exactly one item is enabled in the model and the rebound box is checked, so the
        // selection follows the file and not the recycled view.
        assertEquals(Arrays.asList(first), selected);
        assertTrue(((SmoothCheckBox) list.getChildAt(0).findViewById(R.id.chkbox)).isChecked());
    }

    @Test
    public void deleteAsksThenRemovesOnlyTheSelectedFiles() {
        VideoSavedActivity saved = openSavedScreen();
        row(saved, clipA).findViewById(R.id.img).performLongClick();
        // Delete asks first; nothing is removed until the dialog is confirmed.
        tapMenu(saved, R.id.action_delete);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message as the app builds it for one selected file.
        assertEquals("Are you sure to delete 1 Videos1 ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        assertFalse(clipA.exists());
        assertTrue(clipB.exists());
        // The model shrinks along with the folder, leaving only clipB.
        assertEquals(1, saved.videoItems.size());
        assertEquals("Sucessfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheSelectedFilesTheAppAndOpensTheRating() {
        VideoSavedActivity saved = openSavedScreen();
        // Only clipB is selected, so only its URI may be shared.
        row(saved, clipB).findViewById(R.id.img).performLongClick();

        tapMenu(saved, R.id.action_share);
        // The share goes through a chooser, so the real intent sits in its EXTRA_INTENT.
        Intent shared = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(clipB)), shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        tapMenu(saved, R.id.action_share_this_app);
        shared = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        // The app's share text carries the store link built from its package name.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + saved.getPackageName()));

        tapMenu(saved, R.id.action_rate_us);
        assertEquals(Uri.parse("market://details?id=" + saved.getPackageName()),
                shadowOf(saved).getNextStartedActivity().getData());
    }

    @Test
    public void savedPlayerPlaysTheFileAndSharesIt() {
        VideoSavedActivity saved = openSavedScreen();
        // Outside selection mode a tap opens the player with the file.
        row(saved, clipA).findViewById(R.id.img).performClick();
        Intent intent = shadowOf(saved).getNextStartedActivity();
        VideoSavedPlayerr player = Robolectric.buildActivity(VideoSavedPlayerr.class, intent).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.myvideoview));

        assertEquals("Clip A.mp4", ((TextView) player.findViewById(R.id.tvSavedVideoname)).getText().toString());
        player.findViewById(R.id.VideoPlayButton).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(clipA.getPath(), video.getVideoURIString());
        // 65000 ms is 65 s, shown as one minute and 05 seconds, with the seconds kept to two
        // digits.
        video.setDuration(65000);
        MediaPlayer.OnPreparedListener loaded = video.getOnPreparedListener();
        loaded.onPrepared(null);
        assertEquals("1:05", ((TextView) player.findViewById(R.id.videoendtime)).getText().toString());
        // Pause and then play again must leave the view started.
        player.findViewById(R.id.playpause).performClick();
        player.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertSame("pause and play do not load the file again", loaded, video.getOnPreparedListener());

        // With activity checking on, starting an intent that no installed app handles throws, so
        // the player's "not installed" toast path runs; with it off, the intent is recorded
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        player.findViewById(R.id.mediawhatsappvideo).performClick();
        assertEquals("Application not installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        player.findViewById(R.id.mediawhatsappvideo).performClick();
        Intent toApp = shadowOf(player).getNextStartedActivity();
        // Sent straight to one messaging app's package as a video, not through a chooser.
        assertEquals("com.whatsapp", toApp.getPackage());
        assertEquals("video/*", toApp.getType());

        player.findViewById(R.id.allmediasharevideo).performClick();
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The general share sends the single file as EXTRA_STREAM, inside a chooser.
        assertEquals(Uri.fromFile(clipA), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void onlyEntriesNamedMp4AreListedAsSavedVideos() throws Exception {
        // The names probe the filter: the assertion below lists a.mp4 and c.mp4.part but not
        // d.MP4, so the match is case-sensitive and does not need .mp4 at the end.
        for (String name : new String[]{"a.mp4", "b.txt", "c.mp4.part", "d.MP4"}) {
            temporaryFolder.newFile(name);
        }
        List<String> titles = new ArrayList<>();
        for (PageInfo video : VideoSavedActivity.listVideos(temporaryFolder.getRoot())) {
            titles.add(video.getTitle());
            // Every listed video starts unselected.
            assertFalse(video.getEnabled());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "c.mp4.part")), new HashSet<>(titles));
        // A folder that does not exist gives an empty list, not null.
        assertTrue(VideoSavedActivity.listVideos(new File(temporaryFolder.getRoot(), "none")).isEmpty());
    }

    @Test
    public void everySixteenthMenuTapIsAnAdTap() {
        VideoSavedActivity saved = openSavedScreen();
        // Clearing the preferences starts the counter at 0, whatever the opening taps counted.
        saved.getSharedPreferences("prefData", 0).edit().clear().commit();
        // Calls 1 to 15 read 0 to 14 and only count; call 16 reads 15, resets to 0 and returns
        // true; call 17 starts over.
        for (int i = 0; i < 15; i++) assertFalse(saved.shouldShowAd());
        assertTrue(saved.shouldShowAd());
        assertFalse(saved.shouldShowAd());
    }
}
