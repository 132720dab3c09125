/*
 * Shared by every screen and test: BASE_URL and imageBaseUrl are public static fields that callers
 * may reassign, and getClient keeps a single cached client built from whatever BASE_URL holds when
 * it is called.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The content server's address and the Retrofit client for it. The address is the setting
 * "content.server" (a system property), by default the content server on this machine; the
 * screens put BASE_URL and imageBaseUrl before the paths that the server's JSON holds.
 */
public class ApiClient {
    public static String BASE_URL = System.getProperty("content.server", "http://localhost:8080/");
    /**
     * Copied once when the class loads, so a later assignment to BASE_URL does not move it;
     * whoever repoints BASE_URL must set this too, as FakeServer does.
     */
    public static String imageBaseUrl = BASE_URL;

    private static Retrofit retrofit;

    /**
     * Built again when BASE_URL has changed. Callbacks run on the main thread, where the screens
     * touch their views: Retrofit does that by itself only on Dalvik. An answer with an HTTP error
     * status has no page in it, so it reaches the callbacks' onFailure, as a lost connection does.
     */
    public static Retrofit getClient() {
        // The check compares the built client's normalized address with BASE_URL as written;
        // Retrofit requires that address to end in '/', or building throws.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                if (!response.isSuccessful()) {
                    // Closed before throwing so the connection is freed; with execute() the
                    // IOException reaches the caller directly.
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                return response;
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build();
        }
        return retrofit;
    }
}
