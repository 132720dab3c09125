/*
 * Gson fills one video entry, mapping videoThumb1 to thumbnail and valbumSub1Image to albumImage.
 * It has the same shape as SongItem with different JSON keys and is Serializable.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoItem implements Serializable {

    @SerializedName("videoThumb1")
    @Expose
    private String thumbnail;

    @SerializedName("valbumSub1Image")
    @Expose
    private String albumImage;

    public String getAlbumImage() {
        return albumImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

}
