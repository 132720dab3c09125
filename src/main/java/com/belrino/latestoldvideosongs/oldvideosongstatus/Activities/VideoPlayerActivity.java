/*
 * Plays one video or song picked on an earlier screen, shows a horizontal strip of related items
 * loaded page by page from the API, and lets the user save the clip to shared storage and share it
 * to another app. onCreate reads the picked item from the launching intent, derives the stream
 * URL, display name and target file from it, binds the views, wires the listeners and sends the
 * first related-items request. Playback is driven by togglePlayback and the progressUpdater loop.
 * Downloads run in VideoDownloadTask, whose completion step reads shareTarget to pick which share
 * intent, if any, to open. Per-item fields such as videoUrl, downloadUrl, videoName and
 * downloadedFile are set in onCreate and rewritten by the related-item click handlers, and the
 * download and share paths read whatever values are current when they run.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.VideoApi;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.EndlessScrollListener;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.RecentVideosAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.VideosAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongItem;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongPageResponse;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoPageResponse;

import org.apache.http.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnProgressBarListener so that onProgressChange receives the download bar's progress
 * updates.
 */
public class VideoPlayerActivity extends AppCompatActivity implements OnProgressBarListener {

    /**
     * The default of 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the first
     * near-portrait reading switches this state to portrait.
     */
    int orientationState;
    /**
     * Created and enabled in onCreate, and disabled in onDestroy.
     */
    OrientationEventListener mOrientationListener;
    /**
     * Set when the play button stops the player, which then needs its source again.
     */
    boolean playbackStopped;
    /**
     * Runs downloadFile on a background thread and hands its File, or null on failure, to
     * onDownloadComplete on the main thread. Each click creates a new instance because an
     * AsyncTask can execute only once.
     */
    public class VideoDownloadTask extends AsyncTask {

        private VideoDownloadTask() {
        }

        /**
         * Ignores its arguments and reads downloadUrl and videoName from the activity fields at
         * run time. It enqueues a DownloadManager request into the public Downloads directory,
         * with a polling thread that drives the progress bar. Separately, it streams the same URL
         * into memory, writes it to downloadedFile and returns that File.
         */
        protected File downloadFile(String... strArr) {
            try {

                // The system download manager carries out this transfer as a system service and
                // shows it in the notification area.
                DownloadManager downloadManager = (DownloadManager) getSystemService (Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setTitle(getResources().getString(R.string.app_name));
                // Keeps the notification visible while the transfer runs and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDescription("Downloading..");

                // The saved name is videoName plus ".mp4" inside the shared Downloads directory.
                // This copy is separate from downloadedFile under videoDirectory.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoName+".mp4");
                // Lets the media scanner index the finished file so that media apps can list it.
                request.allowScanningByMediaScanner();
                // The returned id is the only link the polling thread has to this request's row.
                final long downloadId = downloadManager.enqueue(request);

                // Polls the download manager and mirrors its progress on the progress bar
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Cleared only when the status becomes successful or failed. Pending,
                        // running and paused statuses keep the loop polling.
                        boolean downloading = true;

                        while (downloading) {

                            DownloadManager.Query q = new DownloadManager.Query();
                            // Filtering by the id leaves only this request's row in the cursor, so
                            // moveToFirst positions on it.
                            q.setFilterById(downloadId);

                            Cursor cursor = downloadManager.query(q);
                            cursor.moveToFirst();
                            // COLUMN_TOTAL_SIZE_BYTES reads -1 until the size is known. The
                            // bytes_total > 0 check below maps that case to 0.
                            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // Multiplying by 100L turns the sum into a long before dividing, so
                            // large files do not overflow an int. For example, 2,500,000 of
                            // 10,000,000 bytes gives 25. Until the total is known it counts as 0.
                            final int progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                            // Views may only be changed on the main thread, so each reading is
                            // posted there. progress is final so that the runnable can capture it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgressBar.setProgress(progress);

                                }
                            });
                            // Each pass opens a new cursor, so it is closed before the next query.
                            cursor.close();
                        }

                    }
                }).start();
                // Builds the same address again for the direct stream. A malformed address throws
                // MalformedURLException, which is an IOException and reaches the outer catch.
                URL url = new URL(downloadUrl);
                try {
                    // Start time for the elapsed-seconds log written once the file is saved.
                    downloadStartTime = System.currentTimeMillis();
                   	Log.d("VideoManager", "videoviewdownload url:" + url);
                    // Opens the connection and wraps its stream in a buffer, because the loop
                    // below reads one byte per call.
                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openConnection().getInputStream());
                    // ByteArrayBuffer grows as bytes are appended, so 50 is only its starting
                    // capacity. The whole video sits in memory before anything is written.
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);

                    while (true) {
                        int read = bufferedInputStream.read();
                        // read() returns -1 only at the end of the stream. Every other value is
                        // one byte from 0 to 255, narrowed to byte before it is appended.
                        if (read != -1) {
                            byteArrayBuffer.append((byte) read);
                        } else {
                            bufferedInputStream.close();
                            // Writes to downloadedFile, the path under videoDirectory that
                            // onCreate or showVideo set. FileOutputStream truncates any existing
                            // content first.
                            FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                            try {
                                fileOutputStream.write(byteArrayBuffer.toByteArray());
                            } finally {
                                fileOutputStream.close();
                            }
                            // Integer division gives whole seconds; for example, 4,700 ms is
                            // logged as 4.
                            Log.d("VideoManager", "videoviewdownload ready in" + ((System.currentTimeMillis() - downloadStartTime) / 1000) + " sec");
                            Log.e("$Video_Path", downloadedFile + "");
                            return downloadedFile;
                        }
                    }
                } catch (IOException e) {
                    // A failure while connecting, reading or writing lands here.
                    Log.d("VideoManager", "Error: " + e);
                    // No File is returned on failure, and a partly written one is removed, so
                    // onPostExecute runs the failure path.
                    downloadedFile.delete();
                    return null;
                }
            } catch (IOException e) {
                Log.d("VideoManager", "Error: " + e);
                // Same as above: no File when the URL cannot be built.
                return null;
            }
        }

        /**
         * Marks the item as downloaded and swaps the download UI to its finished state. It then
         * opens a share chooser picked by shareTarget, which holds the value set by the last share
         * button click. A failed download (no result) only takes the progress UI away and says so.
         */
        protected void onDownloadComplete(File result) {
            // Forwards to AsyncTask's own onPostExecute, the step this method stands in for.
            super.onPostExecute(result);
            if (result == null) {
                progressLayout.setVisibility(View.GONE);
                hideProgressDialog();
                Toast.makeText(VideoPlayerActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // From now on the share buttons send downloadedFile directly instead of starting
            // another download.
            isDownloaded = true;
            downloadButton.setImageResource(R.drawable.ic_download_complete);
            shareLayout.setVisibility(View.VISIBLE);
            // Disabled so the finished item is not downloaded again from this screen. showVideo
            // enables it again only when the next item's file is missing.
            downloadButton.setEnabled(false);
            progressLayout.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(VideoPlayerActivity.this, "Downloaded", Toast.LENGTH_SHORT).show();

            if ((shareTarget == hikeTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.bsb.hikeicon");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else if ((shareTarget == instagramTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.instagram.android");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else if ((shareTarget == whatsappTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else if ((shareTarget == facebookTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.facebook.katana");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else if ((shareTarget == messengerTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.facebook.orca");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else if ((shareTarget == allTarget)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
                startActivity(Intent.createChooser(intent, "Share Video..."));
            } else {
                // shareTarget is 0 until a share button sets it. 0 matches none of the six
                // targets, so a plain download ends here and the progress dialog is left alone.
                return;
            }
            // Reached only after a chooser was started, to close the dialog that the share button
            // showed.
            hideProgressDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onDownloadComplete((File) obj);
        }
    }


    /**
     * A numbered bar inside progressLayout that the polling thread fills from 0 to 100.
     */
    private NumberProgressBar downloadProgressBar;
    /**
     * Created and shown in onCreate and dismissed by prepareVideo. It is shown again while a share
     * button waits for its download.
     */
    private ProgressDialog progressDialog;
    VideoView videoView;
    ImageView downloadButton, backButton, playButton, playPauseButton, fullscreenButton;
    ImageView hikeButton, instagramButton, allShareButton, whatsappButton, shareButton, cancelButton;
    ImageView facebookButton, messengerButton;
    ImageView thumbnailView;
    /**
     * Values for the current item, rebuilt from its getAlbumImage and getThumbnail paths in
     * onCreate and in both related-item click handlers.
     */
    String thumbnailUrl, videoName, videoUrl, tag, fullVideoUrl;
    /**
     * Set once in onCreate to the first item's escaped URL, and read only by prepareVideo.
     */
    String sourceUrl;
    TextView videoNameText;
    private VideoApi videoApi;
    /**
     * Share targets are numbered 1 to 6. The default shareTarget of 0 means none is chosen.
     */
    int hikeTarget = 1, instagramTarget = 2, allTarget = 3, whatsappTarget = 4;
    int facebookTarget = 5, messengerTarget = 6;
    /**
     * Both fields point at the same path, videoDirectory plus videoName plus ".mp4". targetFile is
     * used for the exists check, and downloadedFile is the file that is written and shared.
     */
    File targetFile, downloadedFile;
    /**
     * True once the current item's file was found on disk or written. The share buttons use it to
     * skip the download.
     */
    boolean isDownloaded = false;
    LinearLayout shareLayout, progressLayout;
    LinearLayout controllerLayout;
    RelativeLayout savedPlayerLayout;
    long downloadStartTime;
    /**
     * Holds the target of the last share button that started a download. It is 0 until then, and
     * this class never resets it.
     */
    int shareTarget;
    /**
     * This activity's own adapters, shared by its callbacks and item click listeners.
     */
    private RecentVideosAdapter videoAdapter;
    private VideosAdapter songAdapter;
    /**
     * Set by onLoadMore and cleared by the page callbacks. The scroll listener reads it through
     * isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set by loadNextPage once currentPage reaches totalPages. It is what the scroll listener's
     * isLastPage() reports.
     */
    private boolean isLastPage = false;
    private int pageSize = 24;
    private int totalPages;
    /**
     * The number of related pages loaded so far, counting the first as 1. onLoadMore raises it
     * before loadNextPage runs.
     */
    private int currentPage = 1;
    private int totalItems;
    SeekBar seekBar;
    TextView currentTimeText, durationText;

    /**
     * The page number sent to the API. Each fetch method increments it before building the
     * request, so the first request asks for the intent's "Position" value plus 1.
     */
    private int pageIndex = 1;
    /**
     * Static, so these two fields are shared by every instance of this activity. They hold the
     * item that was last opened or clicked.
     */
    private static VideoItem currentVideo;
    private static SongItem currentSong;
    /**
     * Kept equal to videoUrl. downloadFile reads it when the task runs, not when the button is
     * clicked.
     */
    String downloadUrl;
    /**
     * Absolute folder for the saved copies. downloadedFile and targetFile are built inside it.
     */
    public String videoDirectory = "/sdcard/Old Video Status/";
    /**
     * Appended to the external storage root in onCreate to check whether the folder exists.
     */
    public String videoDirectoryName = "/Old Video Status";

    RecyclerView relatedList;
    /**
     * Horizontal manager that is also handed to EndlessScrollListener to track scroll position.
     */
    LinearLayoutManager layoutManager;

    /**
     * Reschedules itself every 1000 ms while isPlaying() returns true and stops otherwise.
     * togglePlayback and onPrepared start it again.
     */
    private Runnable progressUpdater = new Runnable() {

        public void run() {
            // Update progress bar based on video time
            currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
            // The seek bar uses milliseconds as its unit, matching the maximum that onPrepared
            // sets from getDuration.
            if (seekBar != null)
                seekBar.setProgress((int) videoView.getCurrentPosition());
            // Once the player is paused or finished, the loop stops. The next start posts it
            // again.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private List<VideoItem> parseVideos(Response<VideoPageResponse> response) {
        return response.body().getVideos();
    }

    /**
     * OrientationEventListener reports degrees from 0 to 359, and within 45 of 0 on either side
     * counts as portrait: 30 and 340 do, 90 does not. ORIENTATION_UNKNOWN is -1, reported when the
     * device lies flat, and also counts as near portrait because it is below 45.
     */
    private boolean isNearPortrait(int degrees) {
        return degrees < 45 || degrees > 315;
    }

    private List<SongItem> parseSongs(Response<SongPageResponse> response) {
        return response.body().getSongs();
    }

    /**
     * Parses the getTotalPages string to an int. A value that is not a number throws
     * NumberFormatException. Callers treat the result as an item count and divide it by 10.
     */
    private int parseVideoPageCount(Response<VideoPageResponse> response) {
        return Integer.parseInt(response.body().getTotalPages());
    }

    private int parseSongPageCount(Response<SongPageResponse> response) {
        return Integer.parseInt(response.body().getTotalPages());
    }

    /**
     * Requests the next API page, appends it to the adapter that matches the tag, shows the footer
     * and derives totalPages. The tag is compared with R.string.cat1: a match uses the video
     * endpoint and videoAdapter, anything else the song endpoint and songAdapter. onCreate makes
     * the same test when it creates the adapters, so the adapter used here is the one that exists.
     */
    private void loadFirstPage() {
        Call<VideoPageResponse> videoCall;
        Callback<VideoPageResponse> videoCallback;
        Callback<SongPageResponse> songCallback;
        Call<SongPageResponse> songCall;
        if (tag.equals(getResources().getString(R.string.cat1))) {
            // fetchVideoPage increments pageIndex, so this asks for the intent's "Position" value
            // plus 1.
            videoCall = fetchVideoPage();
            videoCallback = new Callback<VideoPageResponse>() {
                @Override
                public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                    totalItems = parseVideoPageCount(response);
                    // Integer division by 10, plus one: a count of 57 gives 5 + 1 = 6 pages, and
                    // 60 gives 7.
                    totalPages = totalItems / 10;
                    totalPages = totalPages + 1;
                    List<VideoItem> results = parseVideos(response);
                    videoAdapter.addAll(results);
                    // The footer stays visible until a loadNextPage response hides it.
                    videoAdapter.showFooter();
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                    // Nothing is added and totalPages stays 0, so the first later page response
                    // sets isLastPage.
                    t.printStackTrace();
                }
            };
        } else {
            songCall = fetchSongPage();
            songCallback = new Callback<SongPageResponse>() {
                @Override
                public void onResponse(Call<SongPageResponse> call, Response<SongPageResponse> response) {
                    totalItems = parseSongPageCount(response);
                    totalPages = totalItems / 10;
                    totalPages = totalPages + 1;
                    List<SongItem> results = parseSongs(response);
                    songAdapter.addAll(results);
                    songAdapter.showFooter();
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<SongPageResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            };
            songCall.enqueue(songCallback);
            // Returning here keeps the shared enqueue below to the video branch. Without it,
            // videoCall would not be definitely assigned, and the method would not compile.
            return;
        }
        videoCall.enqueue(videoCallback);
    }

    /**
     * Called from onLoadMore after it sets isLoading and raises currentPage. It appends the next
     * API page, then either shows the footer again or marks the last page. It picks the branch by
     * tag, in the same way as loadFirstPage.
     */
    private void loadNextPage() {
        Log.d("MainActivity", "loadNextPage: " + currentPage);
        Call<VideoPageResponse> videoCall;
        Callback<VideoPageResponse> videoCallback;
        Callback<SongPageResponse> songCallback;
        Call<SongPageResponse> songCall;

        if (tag.equals(getResources().getString(R.string.cat1))) {
            videoCall = fetchVideoPage();
            videoCallback = new Callback<VideoPageResponse>() {
                @Override
                public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                    // Removes the footer left by the previous load before the new items are
                    // appended.
                    videoAdapter.hideFooter();
                    isLoading = false;
                    List<VideoItem> results = parseVideos(response);
                    videoAdapter.addAll(results);

                    // currentPage already counts this page. With totalPages 6, the footer comes
                    // back after pages 2 to 5, and page 6 sets isLastPage.
                    if (currentPage < totalPages) videoAdapter.showFooter();
                    else isLastPage = true;
                }

                @Override
                public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                    t.printStackTrace();
                    // The same page is asked for again at the next scroll to the end.
                    isLoading = false;
                    currentPage -= 1;
                    pageIndex -= 1;
                }
            };
        } else {
            songCall = fetchSongPage();
            songCallback = new Callback<SongPageResponse>() {
                @Override
                public void onResponse(Call<SongPageResponse> call, Response<SongPageResponse> response) {
                    songAdapter.hideFooter();
                    isLoading = false;
                    List<SongItem> results = parseSongs(response);
                    songAdapter.addAll(results);

                    if (currentPage < totalPages) songAdapter.showFooter();
                    else isLastPage = true;
                }

                @Override
                public void onFailure(Call<SongPageResponse> call, Throwable t) {
                    t.printStackTrace();
                    // The same page is asked for again at the next scroll to the end.
                    isLoading = false;
                    currentPage -= 1;
                    pageIndex -= 1;
                }
            };
            songCall.enqueue(songCallback);
            return;
        }
        videoCall.enqueue(videoCallback);
    }

    /**
     * Switches the play/pause icon. Only after the play button's stopPlayback() does it then reset
     * the video URI, scaling and prepared listener, so a pause and play keep the position.
     * onPrepared sets the duration text and seek bar range.
     */
    private void togglePlayback() {
        // The current state decides the direction: a playing video pauses, anything else starts.
        if (videoView.isPlaying()) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_play));

            videoView.pause();


        } else {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause));
            videoView.start();
            // Starts the progressUpdater loop again, since it stopped when playback paused.
            seekBar.postDelayed(progressUpdater, 1000);
        }

        // The thumbnail overlay and play button are hidden in both directions.
        thumbnailView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // A plain pause or resume ends here. After the play button's stopPlayback the view needs
        // its source set again, which the steps below do.
        if (!playbackStopped) return;
        playbackStopped = false;

        // videoUrl is the current item's address with spaces escaped.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMeasureBasedOnAspectRatioEnabled(true);
        videoView.setScaleType(ScaleType.FIT_CENTER);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {


                currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
                Log.e("MainActivity", "onPrepared: " + videoView.getDuration());
                Log.e("MainActivity", "onPrepared: " + formatTime(videoView.getDuration()));
                durationText.setText(formatTime(videoView.getDuration()));
                // getDuration is a long in milliseconds, cast to int for the bar. This holds up to
                // about 24.8 days, the int limit of 2,147,483,647 ms.
                seekBar.setMax((int) videoView.getDuration());
                seekBar.postDelayed(progressUpdater, 1000);

            }
        });

    }

    /**
     * Only drags by the user seek the player. Progress that progressUpdater sets arrives with
     * fromUser false, so it never calls seekTo.
     */
    private void setupSeekBar() {
        // Update time textbox and progress bar when user moves the slider
        seekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // If the user changed the slider manually
                        if (fromUser) {
                            // progress is in milliseconds because the maximum was set from
                            // getDuration.
                            videoView.seekTo(progress);
                            currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
                    }
                });
    }

    private void showProgressDialog() {
        // Checking isShowing lets repeated share clicks call this without showing the dialog
        // twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dismissing only a shown dialog lets both the success and the failure paths call this.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Increments pageIndex before building the call, so every request, including the refresh after
     * a related-item click, moves the shared page counter on. The caller enqueues the returned
     * call.
     */
    private Call<VideoPageResponse> fetchVideoPage() {
        pageIndex++;
        return videoApi.getVideoPage(pageIndex);

    }

    /**
     * Same as fetchVideoPage, against the song endpoint and sharing the same pageIndex.
     */
    private Call<SongPageResponse> fetchSongPage() {
        pageIndex++;
        return videoApi.getSongPage(pageIndex);
    }

    /**
     * The ad view stays hidden until the listener's onAdLoaded() callback makes it visible.
     */
    private void loadAd() {
        // Initializes the Mobile Ads SDK with the string resource before the banner request is
        // made.
        MobileAds.initialize(this, getResources().getString(R.string.BANNER_TYPE));
        final AdView adView = findViewById(R.id.adView0);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(View.GONE);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Splits milliseconds into hours, minutes and seconds by division and remainder. Hours appear
     * only when above 0, minutes are not padded and seconds are padded to two digits. For example,
     * 3,725,000 ms gives 1 hour, a remainder of 125,000, then 2 minutes and 5 seconds, so
     * "1:2:05". 65,000 gives "1:05".
     */
    public String formatTime(long millis) {
        String output = "";

        int hours = (int) (millis / (60 * 60 * 1000));
        millis %= 60 * 60 * 1000;

        // The cast applies before the division. After the hour remainder, millis is below
        // 3,600,000, so the int cast keeps its value.
        int minutes = (int) millis / (60 * 1000);
        millis %= 60 * 1000;

        int seconds = (int) millis / 1000;

        if (hours > 0)
            output = hours + ":";
        output += minutes + ":";
        if (seconds < 10)
            output += "0";
        output += seconds;

        return output;

    }

    /**
     * Sets sourceUrl as the view's source and dismisses the progress dialog that onCreate showed.
     * If parsing or setVideoURI throws, the dismiss is skipped and the error is logged.
     */
    public void prepareVideo() {
        try {
            final MediaController mc = new MediaController(VideoPlayerActivity.this);
            mc.setAnchorView(videoView);
            Uri uri = Uri.parse(sourceUrl);
            videoView.setVideoURI(uri);
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to a newly clicked related item. It stops playback, loads the new URL,
     * trims the name, loads the thumbnail, shows the overlay and play button, and rechecks the
     * target file. The click handlers call it after setting videoUrl, videoName and thumbnailUrl.
     */
    public void showVideo() {
        videoView.stopPlayback();
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Drops the text from the last dot, but only when the first dot is past the first
        // character. "song.final.mp4" becomes "song.final", while ".mp4" stays as it is because
        // indexOf returns 0.
        if(videoName.indexOf(".")>0) videoName=videoName.substring(0, videoName.lastIndexOf("."));
        videoNameText.setText(videoName);
        Glide.with(VideoPlayerActivity.this).load(thumbnailUrl).into(thumbnailView);
        savedPlayerLayout.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        downloadedFile = new File(videoDirectory,  videoName+".mp4");
        targetFile = new File(videoDirectory, videoName+".mp4");
        // A missing file re-enables the button; that branch leaves isDownloaded as it was.
        if (targetFile.exists()) {
            downloadButton.setImageResource(R.drawable.ic_download_complete);
            downloadButton.setEnabled(false);
            isDownloaded = true;

        } else {
            downloadButton.setImageResource(R.drawable.ic_download_1);
            downloadButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.onUserAction(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaplayer);
        loadAd();

        Intent i = getIntent();
        Serializable v = i.getSerializableExtra("Result");
        // Defaults to 0 when the extra is absent, so the first fetch then asks for page 1.
        this.pageIndex = i.getIntExtra("Position", 0);
        this.tag = i.getStringExtra("Tag");

        String rawFullVideoUrl;
        String thumbnail;


        // Anything that is not a VideoItem is cast to SongItem, so the extra must hold one of
        // those two types.
        if (v instanceof VideoItem) {
            currentVideo = (VideoItem) v;
            rawFullVideoUrl = currentVideo.getAlbumImage();
            thumbnail = currentVideo.getThumbnail();
        } else {
            currentSong = (SongItem) v;

            rawFullVideoUrl = currentSong.getAlbumImage();
            thumbnail = currentSong.getThumbnail();
        }
        fullVideoUrl = ApiClient.BASE_URL + rawFullVideoUrl;
        // The name is everything after the first slash: "videos/My Song.mp4" gives "My Song.mp4".
        // With no slash, indexOf returns -1 and the whole path is kept.
        videoName = rawFullVideoUrl.substring(rawFullVideoUrl.indexOf("/") + 1);

        thumbnailUrl = ApiClient.BASE_URL + thumbnail;
        progressLayout = findViewById(R.id.progreeLayout);
        shareButton = findViewById(R.id.VideoShareImage);
        cancelButton = findViewById(R.id.CancelDownloadImage);
        controllerLayout = findViewById(R.id.llMediaController);
        savedPlayerLayout = findViewById(R.id.mediaplayersaved);
        backButton = findViewById(R.id.gobackbtn);
        playPauseButton = findViewById(R.id.playpause);
        currentTimeText = findViewById(R.id.startingtime);
        seekBar = findViewById(R.id.seekBarvideo);
        durationText = findViewById(R.id.videoendtime);
        fullscreenButton = findViewById(R.id.ivFullScreen);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoNameText = findViewById(R.id.playingVideoName);
        // Loads the bold font from the app's assets each time the activity is created.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/bold.otf");
        videoNameText.setTypeface(typeface);
        thumbnailView = findViewById(R.id.videothumbnailimage);
        playButton = findViewById(R.id.VideoPlayButton);
        setupSeekBar();
        shareLayout = findViewById(R.id.mediashareslinearlayout);
        shareLayout.setVisibility(View.VISIBLE);
        downloadProgressBar = findViewById(R.id.progreenumberbar);
        // Registers this activity so that onProgressChange sees the bar's updates.
        downloadProgressBar.setOnProgressBarListener(this);
        instagramButton = findViewById(R.id.mediainstavideo);
        hikeButton = findViewById(R.id.mediahikevideo);
        videoView = findViewById(R.id.ExoVideoView);
        downloadButton = findViewById(R.id.VideoDownloadImage);
        allShareButton = findViewById(R.id.allmediasharevideo);
        whatsappButton = findViewById(R.id.mediawhatsappvideo);
        facebookButton = findViewById(R.id.medaifacebook);
        messengerButton = findViewById(R.id.mediamessenger);
        videoView.setScaleType(ScaleType.FIT_CENTER);
        savedPlayerLayout.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        // Hides the progress row and puts the bar back to 0; only the progress views are changed.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.GONE);
                downloadProgressBar.setProgress(0);

            }
        });

        // After a load error the overlay returns, so the next play press stops the player and sets
        // the source again.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Log.e("MainActivity", "onError: ", e);
                Toast.makeText(VideoPlayerActivity.this, "Failed to Load Video", Toast.LENGTH_SHORT).show();
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                savedPlayerLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // At the end of playback the overlay returns in the same way as after an error.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                savedPlayerLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Tapping the video toggles the controller row between visible and gone.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                } else {
                    controllerLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Tracks the sensor angle in orientationState and calls setRequestedOrientation only when
        // a reading crosses between near-portrait and not. With the state at landscape, a reading
        // of 10 switches it to portrait, and a later 90 switches it back. Each switch requests
        // SCREEN_ORIENTATION_USER, which lets the system rotate as the user's setting allows.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isNearPortrait(orientation) && (orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {

                    orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else if (!isNearPortrait(orientation) && (orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {

                    orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };

        // canDetectOrientation is false when no usable sensor exists. The listener then stays
        // disabled.
        if (mOrientationListener.canDetectOrientation()) {

            try {
                mOrientationListener.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Glide.with(VideoPlayerActivity.this).load(thumbnailUrl).into(thumbnailView);
        // Same trimming as in showVideo: "clip.mp4" becomes "clip".
        if(videoName.indexOf(".")>0) videoName=videoName.substring(0, videoName.lastIndexOf("."));
        videoNameText.setText(videoName);

        downloadedFile = new File(videoDirectory, videoName+".mp4");

        targetFile = new File(videoDirectory, videoName+".mp4");

        // The download button's first state comes from whether the file is already on disk.
        if (targetFile.exists()) {
            downloadButton.setImageResource(R.drawable.ic_download_complete);
            downloadButton.setEnabled(false);
            isDownloaded = true;

        } else {
            downloadButton.setImageResource(R.drawable.ic_download_1);
            downloadButton.setEnabled(true);
        }

        // Only spaces are escaped: "My Song.mp4" becomes "My%20Song.mp4", and other characters
        // pass through unchanged. The three URLs start out equal, but the click handlers never
        // change sourceUrl.
        videoUrl = fullVideoUrl.replace(" ", "%20");
        sourceUrl = videoUrl;
        downloadUrl = videoUrl;

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();

            }
        });

        // Shown before prepareVideo, which dismisses it once setVideoURI returns. The share
        // buttons show the same "Downloading..." dialog again.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Existence is checked on the external storage root plus videoDirectoryName, while mkdirs
        // creates the fixed videoDirectory path with any missing parents.
        File file = new File(Environment.getExternalStorageDirectory() + videoDirectoryName);
        if (!file.exists())
            new File(videoDirectory).mkdirs();


        downloadStartTime = System.currentTimeMillis();
        prepareVideo();


        // Shows the player, hides the overlay and stops playback, which clears the source. Setting
        // playbackStopped makes togglePlayback set the source again. Since isPlaying is false
        // after stopPlayback, togglePlayback takes its start branch.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedPlayerLayout.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoView.stopPlayback();
                playbackStopped = true;
                togglePlayback();

            }
        });

        relatedList = findViewById(R.id.RelatedVideoRecyclerView);

        // Horizontal list with no reversed layout.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        relatedList.setLayoutManager(layoutManager);
        relatedList.setItemAnimator(new DefaultItemAnimator());
        // Built before loadFirstPage and any item click, since both use it to create calls.
        videoApi = ApiClient.getClient().create(VideoApi.class);
        // The same tag test as in the loaders, so only the matching adapter is created and the
        // other stays null.
        if (tag.equals(getResources().getString(R.string.cat1))) {

            Log.d("URLView", "TAG1: " + tag);
            videoAdapter = new RecentVideosAdapter(this, tag);
            relatedList.setAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new RecentVideosAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads from the adapter's videos list, so position must index that list.
                    currentVideo = videoAdapter.getItem(position);
                    String rawFullVideoUrl = currentVideo.getAlbumImage();
                    fullVideoUrl = ApiClient.BASE_URL + rawFullVideoUrl;
                    videoUrl = fullVideoUrl.replace(" ", "%20");
                    downloadUrl = videoUrl;
                    videoName = rawFullVideoUrl.substring(rawFullVideoUrl.indexOf("/") + 1);
                    thumbnailUrl = ApiClient.BASE_URL + currentVideo.getThumbnail();
                    Log.d("UpdateData", "Name: " + videoName + " ,videourl= " + downloadUrl);
                    // Each click also fetches the next page and replaces the list's items with it.
                    // This moves pageIndex on but leaves currentPage and totalPages unchanged.
                    fetchVideoPage().enqueue(new Callback<VideoPageResponse>() {
                        @Override
                        public void onResponse(Call<VideoPageResponse> call, Response<VideoPageResponse> response) {
                            List<VideoItem> results = parseVideos(response);
                            videoAdapter.setItems(results);
                            videoAdapter.notifyDataSetChanged();
                            relatedList.setAdapter(videoAdapter);

                        }

                        @Override
                        public void onFailure(Call<VideoPageResponse> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });

                    // Runs at once, before the page request returns.
                    showVideo();

                }
            });

        } else {

            Log.d("URLView", "TAG2: " + tag);
            songAdapter = new VideosAdapter(this, tag);
            relatedList.setAdapter(songAdapter);
            songAdapter.setOnItemClickListener(new VideosAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads from the adapter's videos list, so position must index that list.
                    currentSong = songAdapter.getItem(position);
                    String rawFullVideoUrl = currentSong.getAlbumImage();
                    fullVideoUrl = ApiClient.BASE_URL + rawFullVideoUrl;
                    videoUrl = fullVideoUrl.replace(" ", "%20");
                    downloadUrl = videoUrl;
                    videoName = rawFullVideoUrl.substring(rawFullVideoUrl.indexOf("/") + 1);
                    thumbnailUrl = ApiClient.BASE_URL + currentSong.getThumbnail();
                    Log.d("UpdateData", "Name: " + videoName + " ,videourl= " + downloadUrl);
                    // The song version of the refresh above: it fetches the next song page and
                    // replaces the list's items.
                    fetchSongPage().enqueue(new Callback<SongPageResponse>() {
                        @Override
                        public void onResponse(Call<SongPageResponse> call, Response<SongPageResponse> response) {
                            List<SongItem> results = parseSongs(response);
                            songAdapter.setItems(results);
                            songAdapter.notifyDataSetChanged();
                            relatedList.setAdapter(songAdapter);
                        }

                        @Override
                        public void onFailure(Call<SongPageResponse> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });

                    // As in the video branch, the clicked item is shown before the request
                    // returns.
                    showVideo();

                }
            });

        }


        // Runs after videoApi and the adapter exist, which both paths of loadFirstPage need.
        loadFirstPage();




        // onLoadMore marks a load as running, counts the page and calls loadNextPage. isLoading()
        // and isLastPage() report the flags that the page callbacks keep.
        relatedList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                isLoading = true;
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }
        });


        // Shows the progress row and starts a new task. shareTarget is left as it is, so the
        // completion step opens a share only if an earlier share button set a target.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                ActivityUtils.onUserAction(VideoPlayerActivity.this);
                new VideoDownloadTask().execute(new String[]{downloadUrl});

            }
        });

        // If the file is already present, it is shared at once. Otherwise the dialog is shown, the
        // target is recorded and a download starts, and its completion step opens the share.
        hikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.bsb.hikeicon");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = hikeTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }


            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.instagram.android");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = instagramTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }


            }
        });

        allShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = allTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }
            }
        });

        // Uses the same package and the same shareTarget value as whatsappButton below.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = whatsappTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = whatsappTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }

            }
        });

        // Follows the same pattern with facebookTarget and its own package.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.facebook.katana");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = facebookTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }

            }
        });

        // Follows the same pattern with messengerTarget and its own package.
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoPlayerActivity.this);

                if (isDownloaded) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.facebook.orca");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadedFile));
                    startActivity(Intent.createChooser(intent, "Share Video..."));

                } else {
                    showProgressDialog();
                    shareTarget = messengerTarget;
                    new VideoDownloadTask().execute(new String[]{downloadUrl});
                }

            }
        });
        // Sets the "firstTimeSharedPrefwd" flag to true the first time this screen is created.
        // commit writes it synchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("firstTimeSharedPrefwd", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstTimeSharedPrefwd", true);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the sensor that onCreate's listener registered, if it did.
        mOrientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void onProgressChange(int current, int max) {
        if (current == max) {
            downloadProgressBar.setProgress(0);
        }
    }
}
