/*
 * Shows the .mp4 files of a fixed folder on external storage in a list and lets the user select,
 * delete or share them, rate the app, or share a link to it from the options menu. Selection lives
 * in each PageInfo's enabled flag, which the adapter sets and this activity reads when deleting,
 * counting or sharing. setupRecyclerView rescans the folder and builds a fresh adapter on create,
 * on resume and after a delete, and resets selectionMode and the two menu groups: menuGroup1 is
 * shown while items are selected, menuGroup2 otherwise. A click counter kept in SharedPreferences
 * decides when an interstitial ad may be shown on a menu tap.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.SavedVideosAdapter;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.PageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSavedActivity extends AppCompatActivity implements SavedVideosAdapter.OnItemLongClickListener{
    /**
     * Absolute path that rootFolder is built from when the activity is constructed, so changing
     * folderPath later does not move rootFolder.
     */
    public String folderPath = "/sdcard/Old Video Status/";
    ArrayList<PageInfo> videoItems;
    /**
     * Set to true by a long-press and read by onCreateOptionsMenu to pick which menu group to
     * show, so a rebuilt menu keeps the current mode.
     */
    boolean selectionMode = false;
    SavedVideosAdapter adapter;
    RecyclerView recyclerView;
    File rootFolder = new File(folderPath);
    File savedFolder;
    /**
     * Null until onCreateOptionsMenu runs, which is why setupRecyclerView checks it before
     * touching the groups.
     */
    Menu menu;
    AlertDialog confirmDialog;
    InterstitialAd interstitialAd;
    /**
     * Static and reassigned on every get or set call, so it only holds whichever context's
     * "prefData" file was used last.
     */
    private static SharedPreferences preferences;

    /**
     * Returns 0 when the key has never been written, so a fresh install starts the click count at
     * zero.
     */
    public static int getPrefInt(Context context, String key) {
        preferences = context.getSharedPreferences("prefData", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * apply writes to disk in the background, but the new value is visible to the next getPrefInt
     * at once.
     */
    public static void setPrefInt(Context context, String key, int value) {
        preferences = context.getSharedPreferences("prefData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void setupRecyclerView() {

        // Building a new adapter discards any current selection, so selection mode and the menu
        // are reset to match. This runs from onCreate, onResume and after a delete.
        selectionMode = false;
        if (menu != null) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }

        scanVideoFiles();

        recyclerView = findViewById(R.id.SavedRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SavedVideosAdapter(this, videoItems, 195);
        recyclerView.setAdapter(adapter);
        // Registers this activity so a long-press in the list reaches onItemSelected and switches
        // the menu into selection mode.
        adapter.setLongClickListener(this);


    }

    public void scanVideoFiles() {
        // When storage is not mounted, savedFolder keeps any earlier value; on the first scan it is
        // null, so the list stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();

        } else {
            // Concatenating the separator still names the same directory as rootFolder, because
            // File drops a trailing separator.
            savedFolder = new File(rootFolder + File.separator);
            Log.e("file location", savedFolder.toString());

        }
        // Runs in both branches, so an unmounted card on the first scan passes null and gets an
        // empty list.
        videoItems = listVideos(savedFolder);
    }

    /**
     * The saved videos of savedFolder, none selected; the Downloads tab lists them too.
     */
    public static ArrayList<PageInfo> listVideos(File savedFolder) {
        ArrayList<PageInfo> videoItems = new ArrayList<>();

        // A missing folder or a plain file in its place yields an empty list instead of an error.
        if (savedFolder != null && savedFolder.isDirectory()) {
            // listFiles returns null on an I/O error, and its order is not sorted, so the list
            // follows whatever order the file system gives.
            File[] savedFiles = savedFolder.listFiles();

            if (savedFiles != null) {
                for (int i = 0; i < savedFiles.length; i++) {

                    String path = savedFiles[i].getAbsolutePath();
                    String name = savedFiles[i].getName();
                    // The test looks for ".mp4" anywhere in the full path, so a name such as
                    // a.mp4.part is listed too. Subtitle holds the full path used for delete and
                    // share, and title the bare file name.
                    if (path.contains(".mp4")) {
                        PageInfo item = new PageInfo();
                        item.setSubtitle(path);
                        item.setEnabled(false);
                        item.setTitle(name);
                        videoItems.add(item);
                    }
                    Log.e("file path string ", path);
                }
            }
        }
        return videoItems;
    }


    @Override
    public void onItemSelected(int position) {
        selectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);
    }

    /**
     * Builds a chooser carrying the Play Store link, then adds one LabeledIntent per app that
     * handles text/plain ACTION_SEND as initial intents, each aimed at that app's activity with
     * the same subject and body.
     */
    public void shareApp() {
        Resources resources = getResources();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "statussaver");


        String emailBody = "\n" + resources.getString(R.string.share_subject) + "\n\n";
        emailBody += "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // Carries no extras; it only serves to ask the PackageManager which activities accept a
        // text share.
        final Intent queryIntent = new Intent(android.content.Intent.ACTION_SEND);
        queryIntent.setType("text/plain");
        Intent sendIntent = Intent.createChooser(emailIntent, resources.getString(R.string.share_chooser_text));

        PackageManager pm = getPackageManager();
        List<ResolveInfo> shareActivities = pm.queryIntentActivities(queryIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < shareActivities.size(); i++) {
            ResolveInfo ri = shareActivities.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "statussaver");

            String body = "\n" + resources.getString(R.string.share_subject) + "\n\n";
            body += "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
                .size()]);

        sendIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(sendIntent);

    }

    /**
     * Counts the enabled items for the message, so with three selected it reads "Are you sure to
     * delete 3 Videos1 ?".
     */
    public void confirmDelete() {
        int count = 0;
        for (int i = 0; i < videoItems.size(); i++) {

            if (videoItems.get(i).getEnabled()) {
                count++;
            }
        }
        confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setTitle("Confirm");
        confirmDialog.setMessage("Are you sure to delete " + count + " Videos1 ?");
        confirmDialog.setCancelable(true);
        // The dialog's buttons do not exist until it is shown, so their colour is set in the show
        // listener.
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int color = getResources().getColor(R.color.colorPrimary);
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // After a removal the next item shifts into index i, so i is stepped back
                        // to test it next. With items 2 and 3 selected, deleting 2 moves the old 3
                        // to index 2, and i-- then i++ visits index 2 again.
                        for (int i = 0; i < videoItems.size(); i++) {

                            String path = videoItems.get(i).getSubtitle();
                            if (videoItems.get(i).getEnabled()) {
                                File file = new File(path);

                                Log.e("file  no ", i + " is delete ");
                                if (file.delete()) {
                                    videoItems.remove(i);
                                    menu.setGroupVisible(R.id.menuGroup1, false);
                                    menu.setGroupVisible(R.id.menuGroup2, true);
                                    adapter.notifyItemRemoved(i);
                                    i--;

                                }
                            }
                        }
                        selectionMode = false;
                        // Rescans the folder and rebuilds the adapter so the list matches what is
                        // on disk, including any file whose delete failed.
                        setupRecyclerView();// it will refresh recycler view
                        Toast.makeText(VideoSavedActivity.this, "Sucessfully deleted", Toast.LENGTH_SHORT).show();
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.show();
        // Gravity is set after show, when the dialog's window is in place.
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Returns false and increments the stored count until it reaches ACTIONS_BEFORE_AD, then
     * returns true once and resets it to 0. With a limit of 3, calls one to three return false and
     * the fourth returns true.
     */
    public boolean shouldShowAd() {
        int clickCount = getPrefInt(this, ActivityUtils.CLICK_COUNT);
        if (clickCount >= ActivityUtils.ACTIONS_BEFORE_AD) {
            setPrefInt(this, ActivityUtils.CLICK_COUNT, 0);
            return true;
        } else {
            setPrefInt(this, ActivityUtils.CLICK_COUNT, ++clickCount);
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        ActivityUtils.handleBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_media);
        setupRecyclerView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called again whenever the menu is rebuilt, so group visibility is restored from
        // selectionMode rather than left at the menu's defaults.
        getMenuInflater().inflate(R.menu.menu_saved_video, menu);
        this.menu = menu;
        if (selectionMode) {
            this.menu.setGroupVisible(R.id.menuGroup1, true);
            this.menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            this.menu.setGroupVisible(R.id.menuGroup1, false);
            this.menu.setGroupVisible(R.id.menuGroup2, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu tap counts toward the ad, including close, select all and the up arrow; the
        // ad appears only if one has been set and has finished loading.
        if (shouldShowAd() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        int id = item.getItemId();
        if (id == R.id.action_close) {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);

            // Clears the selection in the adapter, then the flag and menu are set back to the
            // normal state.
            adapter.clearSelection();
            selectionMode = false;
            return true;
        }
        if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        if (id == R.id.action_rate_us) {

            try {
                // The market scheme opens the store app; if nothing can handle it, the web address
                // of the same listing is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            return true;
        }
        if (id == R.id.action_share) {
                /* get selected files path*/
            ArrayList<Uri> files = new ArrayList<>();
            // Collects a file URI for each selected item, in list order, for a single multi-file
            // share.
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).getEnabled()) {
                    Log.e("image is checked or not", "" + videoItems.get(i).getEnabled());
                    Log.e("imag file path for shar", videoItems.get(i).getSubtitle());
                    File file = new File(videoItems.get(i).getSubtitle());
                    Uri uri = Uri.fromFile(file);
                    files.add(uri);
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // Lets the receiving app read the shared URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share images..."));
            return true;
        }
        if (id == R.id.action_share_this_app) {
            shareApp();
            return true;
        }
        if (id == R.id.action_select_all) {
            adapter.toggleSelectAll();
            return true;
        }
        // Any other item, including the up arrow enabled in onCreate, is treated as a back press
        // before the default handling runs.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Rescans on every resume so files added or removed while away show up; on launch this
        // follows the scan already done in onCreate.
        setupRecyclerView();
        super.onResume();
    }
}
