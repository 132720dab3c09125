/*
 * Gson maps one page of videos: Data goes into videos and Total Pages goes in as a string. Both
 * stay null when their key is missing from the JSON.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoPageResponse {
    @SerializedName("Total Pages")
    @Expose
    private String totalPages;
    @SerializedName("Data")
    @Expose
    private List<VideoItem> videos = null;

    public String getTotalPages() {
        return totalPages;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }
}
