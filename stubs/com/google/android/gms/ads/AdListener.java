// Stand-in for the ads SDK (not served by any registry here): an ad service, not rebuilt. Never has an ad.
package com.google.android.gms.ads;

/**
 * Receives the outcome of an ad load. The stand-in only ever reports a failed load.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
