/*
 * Loads a full-screen interstitial ad for the given activity unless MainActivity.adsRemoved is
 * set, and follows its lifecycle through one shared listener. loadInterstitial always builds a
 * fresh ad and records whether a follow-up load is wanted when the ad closes. reloadInterstitial
 * reuses the existing ad and request when both exist. When a load fails, or an ad closes while the
 * flag is set, control passes to the app-wide MainActivity.adManager, which is created here if
 * still null. Nothing here shows the ad; that is left to code that holds the public interstitial
 * field.
 */
package com.rallarel.imageLib.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

public class InterstitialAdManager {

    public InterstitialAd interstitial;
    private Activity activity;
    private AdRequest adRequest;
    /**
     * The flag is set by loadInterstitial and cleared on the first close, so the follow-up load on
     * close happens at most once per loadInterstitial call.
     */
    private boolean showOnClose;

    public InterstitialAdManager(Activity a){
        activity = a;
    }

    public void loadInterstitial(boolean showPopup){
        try{
            if(!MainActivity.adsRemoved) {
                showOnClose = showPopup;
                interstitial = new InterstitialAd(activity);
                // The ad unit id comes from a string resource, so changing it needs no code
                // change.
                interstitial.setAdUnitId(activity.getResources().getString(R.string.admob_id));
                adRequest = new AdRequest.Builder().build();

                interstitial.setAdListener(listener);
                interstitial.loadAd(adRequest);
            }
        }catch(Exception e){
            if(MainActivity.debug) e.printStackTrace();
        }
    }

    public void reloadInterstitial(){
        try{
            if(!MainActivity.adsRemoved) {
                // Only a call with no ad yet builds one. Later calls reload with the stored
                // request.
                if (interstitial == null) {
                    interstitial = new InterstitialAd(activity);
                    interstitial.setAdUnitId(activity.getResources().getString(R.string.admob_id));
                    adRequest = new AdRequest.Builder().build();

                    interstitial.setAdListener(listener);
                    interstitial.loadAd(adRequest);
                } else {
                    if (adRequest != null)
                        interstitial.loadAd(adRequest);
                }
            }
        }catch(Exception e){
            if(MainActivity.debug) e.printStackTrace();
        }
    }

    //Google AdMob interstitial listener
    private AdListener listener = new AdListener(){
        @Override
        public void onAdClosed() {
            try{
                if(MainActivity.debug) Log.i("Info : ", "AdmobAdInterstitial-> onAdClosed()");
                //on interstitial closed, load the next ad if 'show on close' is set
                if(showOnClose) {
                    // The flag is cleared before loadAds is called, so loadAds always receives
                    // false from this path.
                    showOnClose = false;
                    if(MainActivity.adManager == null)
                        MainActivity.adManager = new AdManager(activity);

                    //load another ad without the 'show on close' flag
                    MainActivity.adManager.loadAds(showOnClose);
                }
            }catch(Exception e){
                if(MainActivity.debug) e.printStackTrace();
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            try{
                if(MainActivity.debug) Log.i("Info : ", "AdmobAdInterstitialr-> onAdFailedToLoad(int errorCode) ,errorCode: "+errorCode);
                //on AdMob interstitial loading failed, let the ad manager load ads instead
                if(MainActivity.adManager == null)
                    MainActivity.adManager = new AdManager(activity);

                // The current flag is passed on unchanged, so a failed load that was meant to lead
                // to a follow-up hands that request to the ad manager.
                MainActivity.adManager.loadAds(showOnClose);

            }catch(Exception e){
                if(MainActivity.debug) e.printStackTrace();
            }
        }

        @Override
        public void onAdLeftApplication() {
            try{
                if(MainActivity.debug) Log.i("Info : ", "AdmobAdInterstitial-> onAdLeftApplication()");
            }catch(Exception e){
                if(MainActivity.debug) e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            try{
                if(MainActivity.debug) Log.i("Info : ", "AdmobAdInterstitial-> onAdOpened()");
            }catch(Exception e){
                if(MainActivity.debug) e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded() {
            try{
                if(MainActivity.debug) Log.i("Info : ", "AdmobAdBanner-> onAdLoaded()");
            }catch(Exception e){
                if(MainActivity.debug) e.printStackTrace();
            }
        }
    };
}
