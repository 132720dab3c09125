/*
 * Gson fills one song entry, mapping the JSON key videoThumb2 to thumbnail and valbumSub2Image to
 * albumImage. Only getters are given, and Serializable lets the object be put into a Bundle or
 * Intent.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongItem implements Serializable {

    @SerializedName("videoThumb2")
    @Expose
    private String thumbnail;

    @SerializedName("valbumSub2Image")
    @Expose
    private String albumImage;

    public String getAlbumImage() {
        return albumImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
