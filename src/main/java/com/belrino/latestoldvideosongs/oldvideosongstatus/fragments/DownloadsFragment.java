/*
 * Made through newInstance, which stores its arguments in a Bundle so they survive recreation;
 * onCreateView reads the page number and sets up the list, and onResume replaces the adapter with
 * a fresh listing each time.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoSavedActivity;
import com.belrino.latestoldvideosongs.oldvideosongstatus.R;
import com.belrino.latestoldvideosongs.oldvideosongstatus.adapter.SavedVideosAdapter;

import java.io.File;

/**
 * The Downloads tab: the .mp4 files saved in the app's folder, listed again on every resume so a
 * new download shows up; a tap plays one in VideoSavedPlayerr.
 */
public class DownloadsFragment extends Fragment {
    /**
     * The same path that the tests seed through FakeServer.SAVE_FOLDER.
     */
    private static final String VIDEO_FOLDER = "/sdcard/Old Video Status/";

    RecyclerView recyclerView;
    int pageNumber;

    public static DownloadsFragment newInstance(String title, int pageNumber) {
        DownloadsFragment downloadsFragment = new DownloadsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_number", pageNumber);
        arguments.putString("title", title);
        downloadsFragment.setArguments(arguments);
        return downloadsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_saved_media, parent, false);
        // -1 when the arguments hold no page number; the value is passed on to the adapter.
        pageNumber = getArguments().getInt("page_number", -1);
        recyclerView = view.findViewById(R.id.SavedRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on each resume, rather than an update, is what picks up files added or
        // deleted while the tab was away; a missing folder lists as empty.
        recyclerView.setAdapter(new SavedVideosAdapter(getActivity(),
                VideoSavedActivity.listVideos(new File(VIDEO_FOLDER)), pageNumber));
    }
}
