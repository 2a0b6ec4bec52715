// A stand-in for the ad service's full-screen ad: ad services are not rebuilt here, so no ad is
// ever loaded, isLoaded() answers false and every flow goes on without one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The real loadAd fetches an ad in the background; here the request is dropped.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The real show displays a loaded ad full screen; this does nothing.
     */
    public void show() {
    }
}
