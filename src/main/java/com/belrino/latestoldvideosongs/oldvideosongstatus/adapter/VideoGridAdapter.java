/*
 * Feeds a RecyclerView with song rows and, while a page is loading, one footer row that shows
 * either a progress spinner or an error with a retry target. Callers append pages with addAll, put
 * addLoadingFooter and removeLoadingFooter around each fetch, and call setErrorState to switch the
 * footer to its error view. The footer is an empty SongItem kept as the last entry of the same
 * list, and the loadingMore flag is what makes getItemViewType treat that last row as type 1.
 * Binding a song row sets its title from the thumbnail path, loads the thumbnail with Glide, and
 * opens VideoPlayerActivity on tap, storing the tapped item in the static selectedSong first.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoPlayerActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.fragments.VideoListFragment;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongItem;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String BASE_URL = ApiClient.BASE_URL;
    /**
     * Static, so the last tapped song is shared by every adapter instance and can be read without
     * a reference to this one; it is written just before VideoPlayerActivity starts.
     */
    public static SongItem selectedSong;
    private Context context;
    private Context appContext;
    /**
     * Passed unchanged to VideoPlayerActivity under the "Tag" extra on each tap.
     */
    private String tag;
    private List<SongItem> items;
    /**
     * True while the last entry in items is the placeholder footer; getItemViewType relies on this
     * flag and the list agreeing.
     */
    private boolean loadingMore = false;
    private boolean showError = false;
    /**
     * Persists across calls: a null msg in setErrorState leaves the previous text in place, and
     * the footer falls back to error_msg_unknown only while this is still null.
     */
    private String  errorMessage;

    public VideoGridAdapter(Context context, String _tag) {
        this.context = context;

        appContext = context;
        tag = _tag;

        items = new ArrayList<>();
    }

    public SongItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The flag is set before the insert so that when the new row is bound, getItemViewType already
     * reports it as footer type 1.
     */
    public void addLoadingFooter() {
        loadingMore = true;
        addItem(new SongItem());
    }

    /**
     * Each insert is announced on its own, at the new last index, so the RecyclerView can animate
     * just that row.
     */
    public void addItem(SongItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The parameter shadows the items field, so the loop walks the incoming list; rows are
     * appended one at a time through addItem, each with its own insert notification.
     */
    public void addAll(List<SongItem> items) {
        for (SongItem item : items) {
            addItem(item);
        }
    }

    /**
     * Only the last row is refreshed, which is the footer while loadingMore is true. The message
     * is stored after the notify call; the actual rebind happens on a later layout pass, by which
     * time errorMessage is already set.
     */
    public void setErrorState(boolean error, @Nullable String msg) {
        showError = error;
        notifyItemChanged(items.size() - 1);
        if (msg != null) errorMessage = msg;
    }

    /**
     * Expects at least one row: on an empty list position is -1 and getItem throws. The
     * placeholder is a non-null SongItem and passes the check, so the last row is removed; only a
     * null last entry would stay in place.
     */
    public void removeLoadingFooter() {
        loadingMore = false;

        int position = items.size() - 1;
        SongItem item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    //Return the type of item view
    @Override
    public int getItemViewType(int position) {
        // Only the final position can be a footer, and only while loadingMore is set. For example,
        // with 11 rows and loadingMore true, position 10 is type 1 and positions 0 to 9 are type
        // 0.
        return (position == items.size() - 1 && loadingMore) ? 1 : 0;
    }

    //Bind the view with items based on its type
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched before the switch for both types; for the footer it is the empty placeholder and
        // goes unused.
        final SongItem item = items.get(position);
        switch (getItemViewType(position))
        {
            case 0: //VIEW_ITEM
                final VideoViewHolder vh = (VideoViewHolder) holder;

                // Visibility is set in both branches because holders are recycled, so a holder
                // first bound at position 0 must hide its front image when rebound further down.
                if (position == 0) {
                    vh.frontImage.setVisibility(View.VISIBLE);
                } else {
                    vh.frontImage.setVisibility(View.GONE);
                }
                // Shows the banner on every fifth row from the top (positions 0, 5, 10 and so on)
                // and hides it on the rest.
                if (position%5==0){
                    vh.adView.setVisibility(View.VISIBLE);
                }else {
                    vh.adView.setVisibility(View.GONE);

                }
                // The font is read from the assets on every bind of a song row.
                Typeface custom_font = Typeface.createFromAsset(context.getAssets(),  "font/bold.otf");
                vh.titleView.setTypeface(custom_font);
                String videoPath = item.getThumbnail();
                if (videoPath != null) {
                    // Keeps everything after the first slash and strips ".webp", so "songs/My
                    // Song.webp" becomes "My Song". With no slash, indexOf returns -1 and the
                    // whole path is kept. A null path leaves the title text untouched.
                    String title = videoPath.substring(videoPath.indexOf("/") + 1);
                    title = title.replace(".webp", "");
                    vh.titleView.setText(title);
                }

                vh.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Written before startActivity, so the static field already holds this
                        // item when the player opens.
                        selectedSong = item;

                        Intent i = new Intent(context, VideoPlayerActivity.class);
                        i.putExtra("Result", item);
                        // Sends the static VideoListFragment.currentPage, not this row's adapter
                        // position.
                        i.putExtra("Position", VideoListFragment.currentPage);
                        i.putExtra("Tag", tag);
                        context.startActivity(i);
                    }
                });

                //Loading ImageView
                Glide.with(context).load(ApiClient.BASE_URL + videoPath).placeholder(R.drawable.placeholdericon).into(vh.thumbnail);
                break;

            case 1:
                LoadMoreViewHolder loadingVh = (LoadMoreViewHolder) holder;
                // The return skips the progress branch, so the error footer shows the error layout
                // with the spinner hidden; the normal footer shows the reverse.
                if (showError) {
                    loadingVh.errorLayout.setVisibility(View.VISIBLE);
                    loadingVh.progressBar.setVisibility(View.GONE);

                    // Uses the error_msg_unknown string when no message has been stored yet.
                    loadingVh.errorText.setText(errorMessage != null ?
                            errorMessage :
                            context.getString(R.string.error_msg_unknown));
                    return;
                }

                loadingVh.errorLayout.setVisibility(View.GONE);
                loadingVh.progressBar.setVisibility(View.VISIBLE);


                break;
        }
    }

    //Inflate the video item layout, or the loading footer for view type 1
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View view1 = inflater.inflate(R.layout.vieos_item_list, parent, false);
                viewHolder = new VideoViewHolder(view1);
                break;

            case 1:
                // viewType is always 1 here, so the "none" footer is used only when
                // MainActivity.totalPages equals 1. The choice is fixed when the holder is
                // created, not on rebind.
                if(viewType == MainActivity.totalPages){
                    View viewLoading = inflater.inflate(R.layout.item_progress_none, parent, false);
                    viewHolder = new LoadMoreViewHolder(viewLoading);
                } else {
                    // Normal footer
                    View viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                    viewHolder = new LoadMoreViewHolder(viewLoading);
                }
                break;
        }
        return viewHolder;
    }

    /**
     * The ad request is built and loaded once, when the holder is created; onBindViewHolder only
     * toggles the banner's visibility, so a recycled holder keeps the ad it already loaded.
     */
    protected class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        AdView adView;
        private ImageView frontImage;
        LinearLayout card;

        public VideoViewHolder(View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.adViewad);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adView.loadAd(adRequest);

            frontImage = itemView.findViewById(R.id.front_iv);
            titleView = itemView.findViewById(R.id.video_tilte);
            thumbnail = itemView.findViewById(R.id.videothumbnail);
            card = itemView.findViewById(R.id.videocard);
        }

    }

    /**
     * Footer holder in which both the retry button and the whole error layout are click targets.
     */
    protected class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar progressBar;
        private ImageButton retryButton;
        private TextView errorText;
        private LinearLayout errorLayout;

        public LoadMoreViewHolder(View itemView)
        {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadmore_progress);
            retryButton = itemView.findViewById(R.id.loadmore_retry);
            errorText = itemView.findViewById(R.id.loadmore_errortxt);
            errorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

            retryButton.setOnClickListener(this);
            errorLayout.setOnClickListener(this);
        }

        /**
         * Clears the error with a null message, so errorMessage is kept and the footer rebinds to
         * show the progress bar again. It does not start a new fetch itself.
         */
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    setErrorState(false, null);
                    break;
            }
        }
    }
}
