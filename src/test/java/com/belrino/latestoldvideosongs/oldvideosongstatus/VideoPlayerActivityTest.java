/*
 * Drives the video player screen under Robolectric against a local fake server. It checks that a
 * chosen video's name, stream URL and related list come from its path and paging extras, and that
 * play, pause, seek, error and completion switch the right views. It also covers download, share
 * and orientation sensor handling. Each test starts with default answers for the video and song
 * lists and stops the server afterwards; tests that need other content register their answers
 * before the activity is built, so its first requests see them. Downloads finish only when a test
 * sets their status in the shadow download manager.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoPlayerActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoSavedPlayerr;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.RecentVideosAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.SAVE_FOLDER;
import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.page;
import static com.belrino.latestoldvideosongs.oldvideosongstatus.FakeServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private FakeServer server;
    /**
     * Read from ApiClient after the server is created, so expected URLs use whatever base the
     * client is pointed at.
     */
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Default answers, so any player or main screen started in a test gets a related-videos
        // page and a songs page without further setup.
        server = new FakeServer().answer("/api/videos", page(3, "1", "Rel 1", "Rel 2"))
                .answer("/api/songs", page(1, "2"));
        baseUrl = ApiClient.BASE_URL;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds an item the way the app parses it, with a fixed thumbnail; the album image path is
     * what the player takes as the video path, as the URL and name assertions below show.
     */
    static VideoItem video(String albumImage) {
        return new Gson().fromJson("{\"videoThumb1\":\"v/t.webp\",\"valbumSub1Image\":\""
                + albumImage + "\"}", VideoItem.class);
    }

    /**
     * With position 1 the related list asks for page 2, following the position + 1 rule that the
     * first test checks.
     */
    private static Intent playerIntent(VideoItem item) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("Result", item).putExtra("Position", 1).putExtra("Tag", "oldvideos");
    }

    private static VideoPlayerActivity open(VideoItem item) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent(item)).setup().get();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(VideoPlayerActivity activity, int id) {
        // Compares icons by the resource id that the shadow records as the drawable's source.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent sharedIntent(VideoPlayerActivity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated share checks see the
        // choosers in order; callers that first wait with peekNextStartedActivity leave the intent
        // in place for this.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The download manager's side of the player's download number id, which the player polls
     * until its status says that it has ended.
     */
    private static ShadowDownloadManager.ShadowRequest downloadRequest(long id) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // The player enqueues on its own schedule, so this blocks until at least id + 1 requests
        // exist; ids count in enqueue order across the whole test, so a second download, even from
        // another player, is id 1.
        waitFor(() -> manager.getRequestCount() > id);
        return shadowOf(manager.getRequest(id));
    }

    @Test
    public void tappingAVideoOpensThePlayerWithItsNameAndRelatedVideos() {
        // Gives the main screen's first tab one item, Song A, so the first card is the one tapped.
        server.answer("/api/videos?page=1", page(1, "1", "Song A"));
        MainActivity main = MainActivityTest.start();
        RecyclerView list = MainActivityTest.tab(main, 0).findViewById(R.id.recyclerview);
        // The list fills only after the server answers, so the view holder is polled for rather
        // than read at once.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videocard).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Registers the related answer again before the player is built, so its first request
        // finds it.
        server.answer("/api/videos", page(3, "1", "Rel 1", "Rel 2"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
                .setup().get();

        assertEquals("oldvideos", intent.getStringExtra("Tag"));
        assertEquals("Song A", text(player, R.id.playingVideoName));
        // Read back from the intent rather than assumed, so the page check below follows whatever
        // position the card passed.
        int position = intent.getIntExtra("Position", 0);
        RecentVideosAdapter related = (RecentVideosAdapter) ((RecyclerView) player
                .findViewById(R.id.RelatedVideoRecyclerView)).getAdapter();
        waitFor(() -> related.getItemCount() > 2);
        assertEquals("v/Rel 1.webp", related.getItem(0).getThumbnail());
        // Related videos are paged from one past the tapped position.
        assertTrue(server.requests.contains("/api/videos?page=" + (position + 1)));
    }

    @Test
    public void playButtonPlayPauseSeekBarAndTheErrorAndCompletionStates() {
        VideoPlayerActivity player = open(video("v/Song A.mp4"));
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.ExoVideoView));
        SeekBar seekBar = player.findViewById(R.id.seekBarvideo);

        // Tapping play starts the VideoView, loads the base URL plus the path with its space
        // encoded as %20, and swaps the thumbnail for the player panel.
        player.findViewById(R.id.VideoPlayButton).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(baseUrl + "v/Song%20A.mp4", video.getVideoURIString());
        assertEquals(View.GONE, player.findViewById(R.id.videothumbnailimage).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.mediaplayersaved).getVisibility());

        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s; with hours present the minutes are
        // not padded, giving 1:2:05, and the seek bar's max is the duration in milliseconds.
        video.setDuration(3725000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals("1:2:05", text(player, R.id.videoendtime));
        assertEquals(3725000, seekBar.getMax());

        // A user-made change to 65000 ms, that is 65 s, shows as 1:05 in the start time.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        assertEquals("1:05", text(player, R.id.startingtime));

        // A new prepared listener would mean the video was set up again, so the current one is
        // kept to compare after the two taps.
        MediaPlayer.OnPreparedListener loaded = video.getOnPreparedListener();
        player.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertSame("pause and play do not load the video again", loaded, video.getOnPreparedListener());

        // Error code 1 with extra 0 must show the toast and bring back the play button.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Failed to Load Video", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.VideoPlayButton).getVisibility());

        // Playing again first puts the player panel back, so the completion check starts from a
        // playing state.
        player.findViewById(R.id.VideoPlayButton).performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.videothumbnailimage).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.mediaplayersaved).getVisibility());
    }

    @Test
    public void pickingARelatedVideoSwitchesNameUrlAndDownloadState() throws Exception {
        // Puts Rel 2 in the save folder before the player opens, so picking it must show the
        // downloaded state, while Song A, not saved, shows the download icon.
        FakeServer.saveFile("Rel 2.mp4", "saved");
        VideoPlayerActivity player = open(video("v/Song A.mp4"));
        RecyclerView related = player.findViewById(R.id.RelatedVideoRecyclerView);
        waitFor(() -> related.findViewHolderForAdapterPosition(1) != null);
        assertEquals(R.drawable.ic_download_1, imageOf(player, R.id.VideoDownloadImage));

        // Position 1 is Rel 2, the second related item.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("Rel 2", text(player, R.id.playingVideoName));
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.ExoVideoView));
        assertEquals(baseUrl + "v/Rel%202.mp4", video.getVideoURIString());
        assertEquals(R.drawable.ic_download_complete, imageOf(player, R.id.VideoDownloadImage));
        // A video that is already saved leaves the download button disabled as well as showing the
        // done icon.
        assertFalse(player.findViewById(R.id.VideoDownloadImage).isEnabled());
    }

    @Test
    public void downloadSavesTheFileAndTheProgressBarResets() throws Exception {
        // The first attempt runs against a failing URL, and its request is then marked failed in
        // the shadow, which the player reports by toast.
        server.fail("/v/Song%20A.mp4");
        VideoPlayerActivity player = open(video("v/Song A.mp4"));
        NumberProgressBar bar = player.findViewById(R.id.progreenumberbar);
        View progressLayout = player.findViewById(R.id.progreeLayout);
        File saved = new File(SAVE_FOLDER, "Song A.mp4");

        player.findViewById(R.id.VideoDownloadImage).performClick();
        // Request 0 is the first download the app enqueued in this test.
        downloadRequest(0).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download must leave no file behind and return the icon and progress row to
        // their idle states.
        assertFalse(saved.exists());
        assertEquals(R.drawable.ic_download_1, imageOf(player, R.id.VideoDownloadImage));
        assertEquals(View.GONE, progressLayout.getVisibility());

        server.answer("/v/Song%20A.mp4", "video bytes");
        // Exceptions from other threads, for example the player's status polling, are collected
        // here instead of escaping; the old handler comes back in finally, so later tests are
        // unaffected.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            player.findViewById(R.id.VideoDownloadImage).performClick();
            // The progress row shows as soon as the download starts, before any status arrives.
            assertEquals(View.VISIBLE, progressLayout.getVisibility());
            downloadRequest(1).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("polling a download of unknown size", Collections.emptyList(), crashes);

        // The saved file holds exactly the bytes the server served for the encoded URL.
        assertEquals("video bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(R.drawable.ic_download_complete, imageOf(player, R.id.VideoDownloadImage));
        assertEquals(View.GONE, progressLayout.getVisibility());

        // Stepping from 99 by one reaches the end of the bar, and the bar must then read 0, so a
        // finished run resets it.
        bar.setProgress(99);
        bar.incrementProgressBy(1);
        assertEquals(0, bar.getProgress());

        // The row is shown and set by hand so that the cancel button is checked on its own, apart
        // from a real download.
        progressLayout.setVisibility(View.VISIBLE);
        bar.setProgress(40);
        player.findViewById(R.id.CancelDownloadImage).performClick();
        assertEquals(View.GONE, progressLayout.getVisibility());
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void shareDownloadsFirstWhenNeededThenOpensTheChooserWithTheFile() {
        server.answer("/v/Song%20A.mp4", "video bytes");
        VideoPlayerActivity player = open(video("v/Song A.mp4"));
        Uri file = Uri.fromFile(new File(SAVE_FOLDER, "Song A.mp4"));

        // The video is not saved yet, so the first share starts a download, and nothing is opened
        // until request 0 succeeds.
        player.findViewById(R.id.mediawhatsappvideo).performClick();
        assertEquals(null, shadowOf(player).peekNextStartedActivity());
        downloadRequest(0).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        // The share goes through a chooser wrapping an intent aimed at one app package, with the
        // saved file's URI as the stream.
        Intent shared = sharedIntent(player);
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(file, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(file.getPath()).exists());

        // The file now exists, so this share opens the chooser at once with no new download, which
        // is why the intent is read without waiting.
        player.findViewById(R.id.mediainstavideo).performClick();
        shared = sharedIntent(player);
        assertEquals("com.instagram.android", shared.getPackage());
        assertEquals(file, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        server.answer("/v/Song%20B.mp4", "other bytes");
        // A second player for another video has to download its own file, which becomes request 1.
        VideoPlayerActivity other = open(video("v/Song B.mp4"));
        other.findViewById(R.id.medaifacebook).performClick();
        downloadRequest(1).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals("com.facebook.katana", sharedIntent(other).getPackage());
    }

    @Test
    public void aRecreatedPlayerListsOnlyItsOwnRelatedVideos() {
        // Answers arrive 300 ms late, so the first instance's requests are still open when it is
        // recreated.
        server.answerLate("/api/videos", page(3, "1", "Rel 1", "Rel 2"), 300);
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent(video("v/Song A.mp4"))).setup();
        controller.recreate();
        RecyclerView related = controller.get().findViewById(R.id.RelatedVideoRecyclerView);

        // Waiting for three API calls and then a further second lets the late answers meant for
        // the destroyed instance arrive before the count is read.
        waitFor(() -> server.requests.stream().filter(path -> path.startsWith("/api/")).count() >= 3);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("its page and the next, no other screen's", 4, related.getAdapter().getItemCount());
    }

    @Test
    public void closingEitherPlayerReleasesTheOrientationSensor() {
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), VideoSavedPlayerr.class)
                .putExtra("Vplay", SAVE_FOLDER + "/Clip.mp4");
        // The same check runs for the saved-file player and for the streaming player.
        for (ActivityController<?> controller : Arrays.asList(
                Robolectric.buildActivity(VideoSavedPlayerr.class, saved),
                Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent(video("v/Song A.mp4"))))) {
            // The sensor is added through the not-yet-created activity before setup, so an
            // accelerometer exists when the activity registers.
            SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            controller.setup();
            // Exactly one listener after setup and none after destroy means the registration is
            // undone when the screen closes.
            assertEquals(1, shadowOf(sensors).getListeners().size());

            controller.pause().stop().destroy();
            assertTrue(shadowOf(sensors).getListeners().isEmpty());
        }
    }

    @Test
    public void namesAndUrlsComeFromTheVideoPath() {
        // The related request fails here, and the name and URL must still come from the path
        // alone.
        server.fail("/api/videos");
        // The name is the file name with the folder and only the last extension removed, so My
        // Song.v2.mp4 gives My Song.v2.
        VideoPlayerActivity player = open(video("v/My Song.v2.mp4"));
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.ExoVideoView));
        assertEquals("My Song.v2", text(player, R.id.playingVideoName));
        assertEquals(baseUrl + "v/My%20Song.v2.mp4", video.getVideoURIString());

        assertEquals("clip", text(open(video("clip.mp4")), R.id.playingVideoName));
        // With no folder, clip.mp4 gives clip; with the dot at the very start of the file name
        // nothing is removed, so .mp4 stays .mp4.
        assertEquals(".mp4", text(open(video("v/.mp4")), R.id.playingVideoName));
    }

    @Test
    public void bothPlayersFormatTimesAsHoursMinutesAndPaddedSeconds() {
        // The players are made with new and never started, so these checks show that formatTime
        // needs no lifecycle setup.
        VideoPlayerActivity player = new VideoPlayerActivity();
        VideoSavedPlayerr savedPlayer = new VideoSavedPlayerr();
        long[] millis = {0, 9000, 65000, 600000, 3725000};
        // Seconds get two digits: 9000 gives 0:09, 600000 gives 10:00, and 3725000 gives 1:2:05
        // with unpadded minutes.
        String[] expected = {"0:00", "0:09", "1:05", "10:00", "1:2:05"};
        for (int i = 0; i < millis.length; i++) {
            assertEquals(expected[i], player.formatTime(millis[i]));
            assertEquals(expected[i], savedPlayer.formatTime(millis[i]));
        }
    }
}
