/*
 * Shows a paged list of SongItem cards with a load-more footer that can show progress or an error
 * with retry. showFooter appends an empty SongItem as the footer and hideFooter removes it. While
 * footerShown is true, the last position is view type 1. setError switches the footer between
 * spinner and message, and a tap on the error row clears the error and calls the retry listener.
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
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongItem;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This adapter's own list, made by the constructor and replaced by setItems. It is separate
     * from RecentVideosAdapter.videos.
     */
    public List<SongItem> videos;
    /**
     * Overwritten on each bind with the row being bound.
     */
    SongItem currentSong;
    private Context context;
    private String category;
    /**
     * Keeps the last non-null message given to setError.
     */
    private String errorMessage;
    /**
     * True from showFooter until hideFooter; while set, the last position is the footer.
     */
    private boolean footerShown = false;
    private boolean errorShown = false;
    private RetryListener retryListener;
    public OnItemClickListener itemClickListener;


    public VideosAdapter(Context context, String category) {
        this.context = context;
        this.category = category;
        videos = new ArrayList<>();
    }

    public SongItem getItem(int position) {
        return videos.get(position);
    }

    public void showFooter() {
        // Sets the flag first, then appends an empty SongItem as the footer placeholder.
        footerShown = true;
        addItem(new SongItem());
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;

    }

    public void addItem(SongItem item) {
        videos.add(item);
        // Only the new last index is announced. For example, size 7 after adding means position 6
        // is inserted.
        notifyItemInserted(videos.size() - 1);
    }

    public void setItems(List<SongItem> items) {
        // Stores the given list by reference without notifying, so later changes here also change
        // the caller's list.
        videos = items;
    }

    /**
     * Notifies only the last position, which is the footer's. When ErrorMsg is null the earlier
     * message is kept, as in the retry path's setError(false, null).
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
     * Removes the last entry when it is non-null, as the showFooter placeholder is. The list needs
     * at least one entry, because index -1 makes getItem throw.
     */
    public void hideFooter() {

        footerShown = false;
        int itemPos = videos.size() - 1;
        if (getItem(itemPos) != null) {
            videos.remove(itemPos);
            notifyItemRemoved(itemPos);
        }
    }

    public void addAll(List<SongItem> list) {
        for (SongItem item : list) {
            addItem(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as setItems(null) would leave, reads as empty.
        if (videos == null)
            return 0;
        else
            return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 8 entries and the footer on, position 7 is type 1 and the rest are type 0; with the
        // footer off, all are type 0.
        if (position == (videos.size() - 1) && footerShown) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every row is bound here, with no category check.
        currentSong = videos.get(position);
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                VideoViewHolder vh = (VideoViewHolder) holder;
                String thumbnailPath = currentSong.getThumbnail();
                // The title is the part of the thumbnail path after the first slash, so
                // "img/song.jpg" shows "song.jpg". A path without a slash shows whole, since -1 +
                // 1 is 0.
                vh.titleText.setText(thumbnailPath.substring(thumbnailPath.indexOf("/") + 1));
                vh.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is the one captured when the row was bound; onItemClicked
                        // below runs even with no listener set.
                        if (itemClickListener != null) {

                            itemClickListener.onItemClick(position);

                        }

                        ActivityUtils.onItemClicked(context);
                    }
                });


                // Loads ApiClient.imageBaseUrl plus the path, showing the placeholder icon until
                // the image arrives.
                Glide
                        .with(context)
                        .load(ApiClient.imageBaseUrl + thumbnailPath)
                        .placeholder(R.drawable.placeholdericon)
                        .into(vh.thumbnail);

                break;
            case 1:
                LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
                // With an error, the stored message shows, falling back to error_msg_unknown when
                // none was given; otherwise only the progress bar shows.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType yields only 0 and 1, and each gets its own holder class.
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.videos_item_list_recent, parent, false);
                holder = new VideoViewHolder(v);
                break;
            case 1:
                // viewType is 1 in this branch, so the item_progress_none layout is chosen only
                // when MainActivity.totalPages is 1.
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

    /**
     * Caches the title, thumbnail and card views of one song row.
     */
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
     * Footer holder; the retry button and the error area both route clicks to onClick.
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
                    // Resets the error state before retrying, if a listener is set, so the footer
                    // shows progress again.
                    setError(false, null);
                    if (retryListener != null) retryListener.onRetry();
                    break;
            }
        }
    }


}
