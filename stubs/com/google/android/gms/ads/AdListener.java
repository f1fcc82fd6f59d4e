package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (the ad service isn't rebuilt here): every callback does
 * nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
