// Stand-in for the Facebook Audience Network interstitial: no ad service is reached and nothing is
// shown. loadAd() loads (an empty placement id is an error), destroy() ends the ad, show() shows a
// loaded ad once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null)
            return;
        if (placementId == null || placementId.length() == 0) {
            listener.onError(this, new AdError("No placement id"));
        } else {
            loaded = true;
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
