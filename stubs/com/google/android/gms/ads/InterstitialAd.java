package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad (the ad service isn't rebuilt here). It serves no
 * ads: a load reports a failure to the listener, and it is never loaded, so show() has nothing to
 * show.
 */
public class InterstitialAd {
    AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here, but the real class needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null)
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
