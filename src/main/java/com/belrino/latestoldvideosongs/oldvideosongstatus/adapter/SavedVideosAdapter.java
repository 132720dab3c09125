/*
 * Lists saved video files as PageInfo rows: subtitle is the file path, title the display name, and
 * enabled the selection flag. A long press on a thumbnail enters selection mode, which shows every
 * checkbox and marks that row. In selection mode a tap toggles the checkbox, whose listener writes
 * the state back into the list, and toggleSelectAll or clearSelection change all rows at once.
 * Outside selection mode a tap opens VideoSavedPlayerr for the file and records its path in
 * playingPath. Each state change replaces list entries with fresh PageInfo objects instead of
 * editing them.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoSavedPlayerr;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ActivityUtils;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.SmoothCheckBox;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.PageInfo;

import java.io.File;
import java.util.ArrayList;

public class SavedVideosAdapter extends RecyclerView.Adapter
{

    /**
     * Static, so it is shared by all instances; it is set to the path of the last file opened from
     * any of them.
     */
    public static String playingPath;
    /**
     * This is the caller's list itself, not a copy, so selection changes made here are visible to
     * whoever passed it in.
     */
    ArrayList<PageInfo> videos;
    /**
     * Holds View.GONE or View.VISIBLE; VISIBLE doubles as the selection-mode flag checked by the
     * bind and tap handlers.
     */
    int checkboxVisibility = View.GONE;
    OnItemLongClickListener longClickListener;
    private Context context;
    /**
     * Passed unchanged to the player as the "type" extra.
     */
    int videoType;


    public SavedVideosAdapter(Context context, ArrayList<PageInfo> videos, int videoType)
    {
        this.context = context;
        this.videoType = videoType;
        this.videos = videos;
    }


    /**
     * viewType is ignored; every row uses the custom_row_recycler layout.
     */
    public SavedVideoViewHolder createSavedVideoViewHolder(final ViewGroup parent, final int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.custom_row_recycler, parent, false);
        return new SavedVideoViewHolder(v);
    }

    public void toggleSelectAll()
    {
        // If every row is selected, all are cleared; otherwise all are selected. With 2 of 3
        // selected, all three become selected. An empty list takes the clearing branch, since 0
        // equals 0.
        int selectedCount = 0;
        for (int i = 0; i < videos.size(); i++)
        {
            if (videos.get(i).getEnabled())
                selectedCount++;
        }
        if (selectedCount == videos.size())
        {
            for (int j = 0; j < videos.size(); j++)
            {
                // Each replacement copies only subtitle and title from the old entry before its
                // flag is set.
                PageInfo tmp = new PageInfo();

                tmp.setSubtitle(videos.get(j).getSubtitle());
                tmp.setTitle(videos.get(j).getTitle());
                tmp.setEnabled(false);
                videos.set(j, tmp);
            }
        }
        else
        {
            for (int j = 0; j < videos.size(); j++)
            {
                PageInfo tmp = new PageInfo();

                tmp.setSubtitle(videos.get(j).getSubtitle());
                tmp.setTitle(videos.get(j).getTitle());
                tmp.setEnabled(true);
                videos.set(j, tmp);
            }

        }

        notifyDataSetChanged();

    }


    public void startSelection(int position, int visibility)
    {


        // Sets checkbox visibility for all rows and marks only the given row selected, then
        // redraws everything so the checkboxes appear.
        checkboxVisibility = visibility;
        PageInfo tmp = new PageInfo();

        tmp.setSubtitle(videos.get(position).getSubtitle());
        tmp.setTitle(videos.get(position).getTitle());
        tmp.setEnabled(true);
        videos.set(position, tmp);

        notifyDataSetChanged();
    }


    public void bindSavedVideoViewHolder(final SavedVideoViewHolder holder, final int position)
    {
        final PageInfo item = videos.get(position);
        // A null path leaves the row unbound, so no image, title or listeners are set for it.
        String thumbnailPath = item.getSubtitle();
        Log.e("file path in adapter " + position + "  ", String.valueOf(thumbnailPath));
        final Boolean checked = item.getEnabled();
        if (thumbnailPath != null)
        {

            Glide
                    .with(context)
                    .load(new File(thumbnailPath))
                    .into(holder.thumbnail);
            holder.checkBox.setVisibility(checkboxVisibility);
            // A recycled holder still has the listener of the row it showed before; it goes first
            // so that setting this row's state writes nothing into that row's entry.
            holder.checkBox.setOnCheckedChangeListener((SmoothCheckBox.OnCheckedChangeListener) null);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setTag(thumbnailPath);
            holder.titleText.setText(item.getTitle());
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    // The long press enters selection mode for this row and tells the long-click
                    // listener. Any exception is logged, and the press is still reported as
                    // handled.
                    try
                    {
                        startSelection(position, View.VISIBLE);
                        longClickListener.onItemSelected(position);
                    }
                    catch (Exception e)
                    {
                        Log.e("Exception in filemodel arrat list", "");
                    }
                    return true;
                }
            });

            // In selection mode the check state is written back to the list
            if (checkboxVisibility == View.VISIBLE)
            {
                holder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
                    {
                        // The bind-time position picks the entry, which is replaced by a copy
                        // carrying the new flag; no redraw is requested here.
                        PageInfo tmp = new PageInfo();

                        tmp.setSubtitle(videos.get(position).getSubtitle());
                        tmp.setTitle(videos.get(position).getTitle());
                        String message;
                        if (isChecked)
                        {
                            tmp.setEnabled(true);
                            videos.set(position, tmp);
                            message = "checkbox change listener if";
                        }
                        else
                        {
                            tmp.setEnabled(false);
                            videos.set(position, tmp);
                            message = "checkbox change listener else";
                        }
                        Log.e(message, "called");
                    }
                });
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ActivityUtils.onItemClicked(context);
                    // In selection mode a tap only flips the checkbox, and the checked-change
                    // listener set above stores the new state. The handler returns before any
                    // player starts.
                    if (checkboxVisibility == View.VISIBLE)
                    {
                        if (holder.checkBox.isChecked())
                            holder.checkBox.setChecked(false);
                        else
                            holder.checkBox.setChecked(true);
                        return;
                    }
                    // Otherwise the player gets the type, the file path as Vplay and the title as
                    // VideoName. playingPath is updated before the activity starts.
                    Intent intent = new Intent(context, VideoSavedPlayerr.class);
                    intent.putExtra("type", videoType);
                    intent.putExtra("Vplay", videos.get(position).getSubtitle());
                    intent.putExtra("VideoName", videos.get(position).getTitle());
                    playingPath = videos.get(position).getSubtitle();
                    context.startActivity(intent);
                }
            });

            Log.e("position of recycler view", "" + position);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // Every holder comes from createSavedVideoViewHolder, so this cast holds.
        bindSavedVideoViewHolder((SavedVideoViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return createSavedVideoViewHolder(parent, viewType);
    }


    public void setLongClickListener(OnItemLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
    }

    /**
     * Leaves selection mode by hiding the checkboxes, and clears every row's flag by replacing
     * entries as toggleSelectAll does.
     */
    public void clearSelection()
    {
        checkboxVisibility = View.GONE;
        for (int j = 0; j < videos.size(); j++)
        {
            PageInfo tmp = new PageInfo();

            tmp.setSubtitle(videos.get(j).getSubtitle());
            tmp.setTitle(videos.get(j).getTitle());
            tmp.setEnabled(false);
            videos.set(j, tmp);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        if (videos != null)
        {
            return videos.size();
        }
        else
            return 0;
    }

    /**
     * Receives the position of the row a long press selected.
     */
    public interface OnItemLongClickListener
    {
        void onItemSelected(int position);
    }

    public class SavedVideoViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnail;
        SmoothCheckBox checkBox;
        TextView titleText;

        public SavedVideoViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
            checkBox = itemView.findViewById(R.id.chkbox);
            titleText = itemView.findViewById(R.id.tvSavedVideoname);

        }
    }
}
