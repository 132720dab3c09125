/*
 * Retrofit builds the implementation from these annotations; the paths carry no leading slash, so
 * they resolve under the path of ApiClient.BASE_URL.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities;

import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongPageResponse;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoPageResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's calls; every list is fetched one page at a time, counting from 1.
 */
public interface VideoApi {

    @GET("api/videos")
    Call<VideoPageResponse> getVideoPage(@Query("page") int page);

    @GET("api/songs")
    Call<SongPageResponse> getSongPage(@Query("page") int page);

    /**
     * Search answers in the same page shape as the video list.
     */
    @GET("api/search")
    Call<VideoPageResponse> searchVideos(@Query("q") String query, @Query("page") int page);
}
