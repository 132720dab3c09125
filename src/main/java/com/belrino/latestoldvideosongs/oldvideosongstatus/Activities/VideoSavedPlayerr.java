/*
 * Plays one saved video, whose path comes from the "Vplay" intent extra, in an ExoMedia VideoView
 * with its own control bar of play/pause, seek bar and elapsed and total time, and offers buttons
 * that send a video file to chosen apps. onCreate binds the views, sets the video source, shows a
 * Glide thumbnail and wires every listener. The play button stops the player and hands over to
 * togglePlayback(), which sets the source again and installs a prepared callback that fills in the
 * duration and starts the once-a-second updateProgress loop. The seek bar, the time labels and
 * updateProgress all work in player milliseconds, and formatTime() turns them into text.
 * Completion or an error brings back the thumbnail and play button, and ads load at creation, with
 * the interstitial shown on a menu selection once it has loaded.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.SavedVideosAdapter;

import java.io.File;
import java.util.ArrayList;

public class VideoSavedPlayerr extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; getVideoPath() clears it and adds one file name
     * on each call, so after any call it holds exactly that one entry.
     */
    static ArrayList<String> videoNames = new ArrayList<>();
    InterstitialAd mInterstitialAd;
    String videoFileName;
    LinearLayout progressLayout;
    ImageView shareImage, cancelDownloadImage;
    int type;
    ImageView instagram, hike, whatsapp, shareAll, facebook, messenger;
    /**
     * Raw "Vplay" extra from onCreate; the share-all button shows it in a toast.
     */
    String VideoPath;
    String VideoName;

    ImageView thumbnailImage;
    ImageView playButton;


    ImageView backButton;
    TextView savedVideoName;
    RelativeLayout mediaPlayerLayout;

    VideoView videoView;

    /**   Start video player elements**/

    LinearLayout mediaController;
    SeekBar seekBar;
    ImageView playPauseButton;
    TextView startingTime;
    TextView endTime;
    ImageView fullScreenButton;
    /**
     * Starts at 0 (landscape) by default and flips between landscape and portrait only when the
     * device crosses the portrait boundary. Orientation is therefore requested once per crossing,
     * not on every sensor event.
     */
    int orientationState;
    /**
     * Created and enabled in onCreate and disabled in onDestroy.
     */
    OrientationEventListener orientationEventListener;
    /**
     * Set when the play button stops the player, which then needs its source again.
     */
    boolean playbackStopped;
    /**
     * Refreshes the elapsed time and the seek bar once a second. It re-posts itself only while
     * videoView.isPlaying() returns true; once that is false the chain ends, and togglePlayback()
     * or onPrepared() must post it again.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            startingTime.setText(formatTime(videoView.getCurrentPosition()));
            if (seekBar != null) {
                // The seek bar's max is the duration in milliseconds (set in onPrepared), so the
                // progress is the playback position in milliseconds as well.
                seekBar.setProgress((int) videoView.getCurrentPosition());
            }

            if (videoView.isPlaying()) {
                seekBar.postDelayed(updateProgress, 1000);
            }
        }
    };

    /**
     * OrientationEventListener reports 0 to 359 degrees, or -1 when the device lies flat; -1 is
     * below 45 and so counts as near portrait. Examples: 30 and 350 give true, 90 and 180 give
     * false.
     */
    private boolean isNearPortrait(int degrees) {
        return degrees < 45 || degrees > 315;
    }

    /**
     * Swaps the icon and branches on videoView.isPlaying(). Whichever branch runs, it then hides
     * the thumbnail. Only after the play button's stopPlayback() does it set the video URI again
     * from the intent and replace the prepared listener; a pause and play keep the player's source
     * and position.
     */
    private void togglePlayback() {
        // Decides from the player's own state, so the same button pauses or resumes.
        if (videoView.isPlaying()) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_play));
            videoView.pause();
        } else {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause));
            videoView.start();
            // The progress chain stops once playback is paused, so resuming has to post it again.
            seekBar.postDelayed(updateProgress, 1000);
        }
        thumbnailImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // A plain pause or resume ends here; the rest runs only right after the play button's
        // stopPlayback().
        if (!playbackStopped) return;
        playbackStopped = false;
        // getVideoPath() also refreshes videoFileName and the static videoNames list.
        videoView.setVideoURI(Uri.parse(getVideoPath()));
        videoView.setMeasureBasedOnAspectRatioEnabled(true);

        videoView.setScaleType(ScaleType.FIT_CENTER);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                startingTime.setText(formatTime(videoView.getCurrentPosition()));
                Log.e("MainActivity", "onPrepared: " + videoView.getDuration());
                Log.e("MainActivity", "onPrepared: " + formatTime(videoView.getDuration()));
                endTime.setText(formatTime(videoView.getDuration()));
                // The duration in milliseconds becomes the seek bar's range, so dragging to
                // progress p seeks to p ms.
                seekBar.setMax((int) videoView.getDuration());
                // Starts the progress chain for the new source.
                seekBar.postDelayed(updateProgress, 1000);
            }
        });
    }

    /**
     * The user seeks through the seek bar; its values are milliseconds because onPrepared set the
     * max to the duration.
     */
    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateProgress's setProgress calls also reach onProgressChanged; only user drags
                // seek, so the player is never sent back to the position it has just reported.
                if (fromUser) {
                    videoView.seekTo(progress);
                    startingTime.setText(formatTime(videoView.getCurrentPosition()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startingTime.setText(formatTime(videoView.getCurrentPosition()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startingTime.setText(formatTime(videoView.getCurrentPosition()));
            }
        });

    }

    /** End video player elements**/
    String videoUrl;
    TextView playingVideoName;


    /**
     * Reads the "Vplay" extra, keeps its last path segment as the file name and returns the full
     * path. Example: "/a/b/song.mp4" gives "song.mp4"; a path with no "/" gives lastIndexOf -1, so
     * the start index is 0 and the whole string is kept.
     */
    private String getVideoPath() {


        videoNames.clear();
        String VideoPathNew=getIntent().getExtras().getString("Vplay");
        //file name from the path passed in the intent
        videoFileName = VideoPathNew.substring(VideoPathNew.lastIndexOf("/")+1);
        videoNames.add(videoFileName);
        return getIntent().getExtras().getString("Vplay");
    }

    String playPath;

    /**
     * Builds the request with test devices added; used for the first interstitial load and again
     * after each close.
     */
    private void loadAdRequest() {
        //Test for Local Device-------
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Initializes Mobile Ads and loads the banner in the layout's adView.
     */
    private void setupBannerAd() {
        MobileAds.initialize(this, "YOUR_AD_UNIT_ID");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Turns milliseconds into [h:]m:ss. Example: 3725000 gives hours 1, afterHours 125000, minutes
     * 2, afterMinutes 5000, seconds 5, so the result is "1:2:05"; 65000 gives "1:05". Only seconds
     * are padded to two digits.
     */
    public String formatTime(long millis) {
        String output = "";
        int hours = (int) (millis / 3600000);
        long afterHours = millis % 3600000;

        // afterHours is always below 3600000, so casting it to int before dividing cannot overflow.
        int minutes = (int) afterHours / 60000;
        long afterMinutes = afterHours % 60000;

        int seconds = (int) afterMinutes / 1000;

        // The hours part appears only when there is at least one full hour.
        if (hours > 0)
            output += hours + ":";

        output += minutes + ":";

        // Pads 0 to 9 seconds with a leading zero, so 5 s becomes "05".
        if (seconds < 10)
            output += "0";

        output += seconds;

        return output;
    }

    /**
     * Creates the interstitial and starts its first load. The listener below requests another ad
     * each time its onAdClosed() callback fires.
     */
    public void initInterstitialAd() {

        // The interstitial must exist before onOptionsItemSelected uses it; onCreate calls this
        // first.
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        loadAdRequest();
        this.mInterstitialAd.setAdListener(new AdListener() {
            //load the next interstitial
            @Override
            public void onAdClosed() {
                VideoSavedPlayerr.this.loadAdRequest();
            }
        });
    }
    /**
     * Sets the same path as the player's source once more; any exception while doing so is logged
     * and swallowed, so onCreate goes on.
     */
    public void setupVideoView(){
        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(getVideoPath());
            videoView.setVideoURI(video);


        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        ActivityUtils.handleBackPressed(VideoSavedPlayerr.this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_vidplayerexo);
        mediaController = findViewById(R.id.llMediaController);
        mediaPlayerLayout = findViewById(R.id.mediaplayersaved);
        backButton= findViewById(R.id.gobackbtn);
        savedVideoName=findViewById(R.id.tvSavedVideoname);
        videoView = findViewById(R.id.myvideoview);


        // getInt returns 0 when the "type" key is absent.
        type=getIntent().getExtras().getInt("type");
        VideoPath=getIntent().getStringExtra("Vplay");
        VideoName=getIntent().getStringExtra("VideoName");
        Log.e("VideoSavedPlayerr", "Videoname: "+VideoName );
        savedVideoName.setText(VideoName);
        initInterstitialAd();
        setupBannerAd();
        // The control bar starts hidden; a tap on the video shows it only while it is playing.
        mediaController.setVisibility(View.INVISIBLE);
        instagram = findViewById(R.id.mediainstavideo);
        hike = findViewById(R.id.mediahikevideo);
        whatsapp = findViewById(R.id.mediawhatsappvideo);
        shareAll = findViewById(R.id.allmediasharevideo);
        facebook = findViewById(R.id.medaifacebook);
        messenger = findViewById(R.id.mediamessenger);
        playPath = getIntent().getStringExtra("VPlay");
        videoUrl = getVideoPath();
        // The same "Vplay" path is loaded here, again in setupVideoView() and in togglePlayback()
        // after the play button has stopped the player.
        videoView.setVideoURI(Uri.parse(getVideoPath()));
        progressLayout= findViewById(R.id.progreeLayout);
        shareImage=findViewById(R.id.VideoShareImage);
        cancelDownloadImage=findViewById(R.id.CancelDownloadImage);
        mediaPlayerLayout = findViewById(R.id.mediaplayersaved);
        backButton= findViewById(R.id.gobackbtn);
        playPauseButton = findViewById(R.id.playpause);
        startingTime = findViewById(R.id.startingtime);

        seekBar = findViewById(R.id.seekBarvideo);
        endTime = findViewById(R.id.videoendtime);
        fullScreenButton = findViewById(R.id.ivFullScreen);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playingVideoName=findViewById(R.id.playingVideoName);


        thumbnailImage = findViewById(R.id.videothumbnailimage);

        // Glide loads an image from the video path into the thumbnail, which stays visible until
        // playback starts.
        Glide.with(VideoSavedPlayerr.this).load(videoUrl).into(thumbnailImage);

        playButton = findViewById(R.id.VideoPlayButton);

        setupSeekBar();

        // setupVideoView() sets the same source once again.
        setupVideoView();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops whatever is loaded and sets playbackStopped, so togglePlayback() sets the
                // source afresh and its prepared callback fills the duration and seek bar.
                mediaPlayerLayout.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoView.stopPlayback();
                playbackStopped = true;
                togglePlayback();
            }
        });

        // On a load or playback error, puts back the thumbnail and play button and hides the
        // player, so the user can try again through the play button.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Log.e("MainActivity", "onError: ", e);
                Toast.makeText(VideoSavedPlayerr.this, "Failed to Load Video", Toast.LENGTH_SHORT).show();
                thumbnailImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                mediaPlayerLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // At the end of playback the screen returns to thumbnail and play button; the progress
        // chain stops by itself because the player no longer reports playing.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                thumbnailImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                mediaPlayerLayout.setVisibility(View.INVISIBLE);
            }
        });

        // A tap always hides visible controls, but hidden controls are shown only while
        // videoView.isPlaying() returns true.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController.getVisibility() == View.VISIBLE) {
                    mediaController.setVisibility(View.GONE);
                } else if (videoView.isPlaying()) {
                    mediaController.setVisibility(View.VISIBLE);
                }
            }
        });

        // orientationState starts at 0, which is SCREEN_ORIENTATION_LANDSCAPE. Example: a reading
        // of 10° with state landscape switches the state to portrait and requests USER once; later
        // readings near portrait do nothing until one such as 90° flips it back. Both branches
        // request SCREEN_ORIENTATION_USER, so rotation follows the user's setting and is not
        // locked.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isNearPortrait(orientation) && orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else if (!isNearPortrait(orientation) && orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };

        // The listener is enabled only when the device can detect orientation; onDestroy disables
        // it either way.
        if (orientationEventListener.canDetectOrientation()) {
            try {
                orientationEventListener.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a prior play-button press, playbackStopped is false, so this only pauses
                // or resumes the current source.
                togglePlayback();
            }
        });


        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                sendIntent.setPackage("com.facebook.katana");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VideoSavedPlayerr.this
                            , "Application not installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        messenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                sendIntent.setPackage("com.facebook.orca");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VideoSavedPlayerr.this
                            , "Application not installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                sendIntent.setPackage("com.instagram.android");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VideoSavedPlayerr.this
                            , "Application not installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        hike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                sendIntent.setPackage("com.bsb.hike");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VideoSavedPlayerr.this
                            , "Application not installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);
                //WhatsApp share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                sendIntent.setPackage("com.whatsapp");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VideoSavedPlayerr.this
                            , "Application not installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.onUserAction(VideoSavedPlayerr.this);

                Toast.makeText(VideoSavedPlayerr.this, ""+VideoPath, Toast.LENGTH_SHORT).show();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");//Set according to  the selected type jpeg or gif etc...
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SavedVideosAdapter.playingPath)));
                startActivity(Intent.createChooser(sendIntent, "Share Video..."));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the sensor that onCreate's listener registered, if it did.
        orientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from R.menu.menu; returning true shows it.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The interstitial is shown only once it has loaded; its close callback requests the next
        // one. The item still goes on to default handling.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
