/*
 * Gson maps one page of songs: the Data array goes into songs and Total Pages, kept as a string,
 * into totalPages, which VideoListFragment parses to an int.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongPageResponse {
    @SerializedName("Total Pages")
    @Expose
    private String totalPages;
    @SerializedName("Data")
    @Expose
    private List<SongItem> songs = null;

    public String getTotalPages() {
        return totalPages;
    }

    public List<SongItem> getSongs() {
        return songs;
    }
}
