/*
 * Shows a paged list of VideoItem cards with an optional load-more footer at the end. showFooter
 * appends a placeholder VideoItem as the footer and hideFooter removes it. While footerShown is
 * true, the last position is view type 1 and gets a progress or error row. setError switches that
 * footer between spinner and error text, and a tap on the error area clears the error and calls
 * the retry listener. Card taps report their bound position to the OnItemClickListener.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.content.Context;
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
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.MainActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class RecentVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This adapter's own list, made by the constructor and replaced by setItems.
     */
    public List<VideoItem> videos;
    VideoItem currentVideo;
    private Context context;
    /**
     * Compared with the cat1 string resource in onBindViewHolder; rows are bound only for that
     * category.
     */
    private String category;
    /**
     * Holds the last non-null message given to setError; a later null leaves it unchanged.
     */
    private String errorMessage;
    /**
     * True from showFooter until hideFooter; while true, the last position is the footer type.
     */
    private boolean footerShown = false;
    private boolean errorShown = false;
    private RetryListener retryListener;
    public OnItemClickListener itemClickListener;


    public RecentVideosAdapter(Context context, String category) {
        this.context = context;
        this.category = category;
        videos = new ArrayList<>();
    }

    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    public void showFooter() {
        // Sets the flag first, then appends an empty VideoItem as the footer placeholder; from
        // then on the last position reports view type 1.
        footerShown = true;
        addItem(new VideoItem());
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;

    }

    public void addItem(VideoItem item) {
        // Announces only the inserted index, so existing rows are not rebound. For example, a list
        // of 4 becomes 5 and index 4 is inserted.
        videos.add(item);
        notifyItemInserted(videos.size() - 1);
    }

    public void setItems(List<VideoItem> items) {
        // Keeps the caller's list itself rather than a copy, so later addItem and remove calls
        // change that list too. No change notification is sent here.
        videos = items;
    }

    /**
     * Rebinds only the last position, where the footer sits while shown. The message is stored
     * only when non-null, so setError(false, null) keeps the old text for the next error.
     */
    public void setError(boolean isError, @Nullable String ErrorMsg) {
        // Update state
        errorShown = isError;

        // Update view
        notifyItemChanged(videos.size() - 1);

        // Update error message
        if (ErrorMsg != null)
            errorMessage = ErrorMsg;
    }

    /**
     * Clears the flag and removes the last entry if it is non-null, which the showFooter
     * placeholder is. The list must hold at least one entry, because index -1 makes getItem throw.
     */
    public void hideFooter() {

        footerShown = false;
        int itemPos = videos.size() - 1;
        if (getItem(itemPos) != null) {
            videos.remove(itemPos);
            notifyItemRemoved(itemPos);
        }
    }

    public void addAll(List<VideoItem> list) {
        for (VideoItem item : list) {
            addItem(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as setItems(null) would leave, counts as empty.
        if (videos == null)
            return 0;
        else
            return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 6 entries and the footer shown, position 5 is type 1 and positions 0 to 4 are type
        // 0.
        if (position == (videos.size() - 1) && footerShown) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are bound only when the category equals the cat1 string resource; for any other
        // category the holder is left untouched.
        if (category.equals(context.getResources().getString(R.string.cat1))) {
            currentVideo = videos.get(position);
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    VideoViewHolder vh = (VideoViewHolder) holder;
                    String thumbnailPath = currentVideo.getThumbnail();
                    // The title is the thumbnail path after its first slash, so "thumbs/abc.jpg"
                    // shows "abc.jpg". A path with no slash gives indexOf -1, so -1 + 1 is 0 and
                    // the whole path shows.
                    vh.titleText.setText(thumbnailPath.substring(thumbnailPath.indexOf("/") + 1));
                    // The listener gets the position captured at bind time.
                    // ActivityUtils.onItemClicked runs whether or not a listener is set.
                    vh.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {

                                itemClickListener.onItemClick(position);

                            }

                            ActivityUtils.onItemClicked(context);
                        }
                    });


                    // The URL is ApiClient.imageBaseUrl followed by the raw path; the placeholder
                    // icon shows until Glide finishes loading.
                    Glide
                            .with(context)
                            .load(ApiClient.imageBaseUrl + thumbnailPath)
                            .placeholder(R.drawable.placeholdericon)
                            .into(vh.thumbnail);

                    break;
                case 1:
                    LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
                    // In the error state the error row shows the stored message, or
                    // error_msg_unknown if none was ever given. Otherwise only the spinner shows.
                    if (errorShown) {
                        loadMoreHolder.errorLayout.setVisibility(View.VISIBLE);
                        loadMoreHolder.progressBar.setVisibility(View.GONE);
                        loadMoreHolder.errorText.setText(errorMessage != null ?
                                errorMessage :
                                context.getString(R.string.error_msg_unknown));
                    } else {
                        loadMoreHolder.errorLayout.setVisibility(View.GONE);
                        loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType yields only 0 and 1, so both types it produces are covered here.
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.videos_item_list_recent, parent, false);
                holder = new VideoViewHolder(v);
                break;
            case 1:
                // viewType is always 1 here, so item_progress_none is used only while
                // MainActivity.totalPages is 1. Longer lists get item_progress_recent.
                if (viewType == MainActivity.totalPages) {

                    v = inflater.inflate(R.layout.item_progress_none, parent, false);
                    holder = new LoadMoreViewHolder(v);
                } else {

                    v = inflater.inflate(R.layout.item_progress_recent, parent, false);
                    holder = new LoadMoreViewHolder(v);
                }
                break;
        }
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView thumbnail;
        LinearLayout cardLayout;

        public VideoViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.video_tilte);
            thumbnail = v.findViewById(R.id.videothumbnail);
            cardLayout = v.findViewById(R.id.videocard);
        }
    }

    /**
     * Footer row; the retry button and the whole error area share one click handler.
     */
    protected class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar progressBar;
        private ImageButton retryButton;
        private TextView errorText;
        private LinearLayout errorLayout;

        public LoadMoreViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loadmore_progress);
            retryButton = v.findViewById(R.id.loadmore_retry);
            errorText = v.findViewById(R.id.loadmore_errortxt);
            errorLayout = v.findViewById(R.id.loadmore_errorlayout);

            retryButton.setOnClickListener(this);
            errorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    // Clears the error first so the footer rebinds with the progress bar, then
                    // asks the listener, if one is set, to load again.
                    setError(false, null);
                    if (retryListener != null) retryListener.onRetry();
                    break;
            }
        }
    }


}
