package com.rallarel.imageLib.ads;

import android.app.Activity;

/**
 * Holds the interstitial ad of the app.
 */
public class AdManager {

    public InterstitialAdManager interstitial;
    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /** Creates the interstitial and loads the first ad; showPopup asks for the next load when it closes. */
    public void init(boolean showPopup) {
        interstitial = new InterstitialAdManager(activity);
        interstitial.loadInterstitial(showPopup);
    }

    /** Loads the next interstitial. */
    public void loadAds(boolean showPopup) {
        if (interstitial == null)
            interstitial = new InterstitialAdManager(activity);
        interstitial.loadInterstitial(showPopup);
    }
}
