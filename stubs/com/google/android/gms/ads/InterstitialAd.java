// Stand-in for the ads SDK (not served by any registry here): an ad service, not rebuilt. Never has an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It never loads: every load fails with AdRequest.ERROR_CODE_NO_FILL, so
 * isLoaded stays false and show does nothing.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.fail(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
