/*
 * Four public hooks share one path: each counts the action in the stored counter and, when the
 * count is due, shows a single interstitial that is created and loaded on the first counted action
 * and then kept for the process.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities;

import android.content.Context;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Activities.VideoSavedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hooks the screens call at user actions. Each one counts the action under the same "clickCount"
 * that VideoSavedActivity.shouldShowAd counts, with its rule: the sixteenth action resets the
 * count and shows the interstitial, if one has loaded.
 */
public class ActivityUtils {
    public static final String CLICK_COUNT = "clickCount";
    public static final int ACTIONS_BEFORE_AD = 15;

    private static InterstitialAd interstitialAd;

    public static void onUserAction(Context context) {
        countAction(context);
    }

    public static void handleBackPressed(Context context) {
        countAction(context);
    }

    public static void onScrollToTop(Context context) {
        countAction(context);
    }

    public static void onItemClicked(Context context) {
        countAction(context);
    }

    private static void countAction(Context context) {
        int count = VideoSavedActivity.getPrefInt(context, CLICK_COUNT);
        // The stored count runs from 0 to 15: a stored 14 becomes 15 with no ad, and the next
        // action reads 15, stores 0 and asks for the ad.
        boolean showAd = count >= ACTIONS_BEFORE_AD;
        VideoSavedActivity.setPrefInt(context, CLICK_COUNT, showAd ? 0 : count + 1);

        // Bound to the application context because the static field outlives the screen that first
        // calls it.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // The count was reset above even when no ad has loaded, so a missed turn waits for sixteen
        // more actions.
        if (showAd && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
