// Stand-in for the ads SDK (not served by any registry here): an ad service, not rebuilt. Never has an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad request. Loading one never finds an ad: the listener is told, on the main thread, that
 * the load failed with ERROR_CODE_NO_FILL.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Posts the no-fill failure to the listener, as the SDK answers a load later and on the main
     * thread.
     */
    static void fail(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        /**
         * Only marks a test device; no ad is served either way.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
