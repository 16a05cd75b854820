// Stand-in for the Facebook Audience Network interstitial listener: onAdLoaded when an ad has
// loaded, onError when it could not; InterstitialAd tells none of the others.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
