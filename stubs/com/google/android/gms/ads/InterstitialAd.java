/*
 * Stand-in for the ads SDK's InterstitialAd. There is no ad network here, so it never loads an
 * ad: isLoaded() is always false and show() does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Loads nothing; logs that no ad is available. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "No interstitial ad available: there is no ad network");
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show without a loaded ad. */
    public void show() {
    }
}
