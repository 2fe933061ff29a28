package com.velsarix.frames.manphoto.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad before an action, and runs the action once the ad is closed or could
 * not be loaded.
 */
public class AdHelper {

    public interface AdCallback {
        void onFinished();
    }

    public static void show(Activity activity, final AdCallback callback) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onFinished();
            }

            @Override
            public void onAdClosed() {
                callback.onFinished();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
