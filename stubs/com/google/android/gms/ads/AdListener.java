// Stand-in for the Google Mobile Ads SDK's AdListener (not served outside Google's own repository):
// the callbacks that InterstitialAd tells, all doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
