/*
 * Stand-in for the Google Mobile Ads listener (see AdView): the stand-ins never call it.
 */
package com.google.android.gms.ads;

/**
 * Has only two of the real listener's callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
