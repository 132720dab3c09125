/*
 * Callback whose onRetry runs when a footer's retry is tapped.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.adapter;

public interface RetryListener
{
    void onRetry();
}
