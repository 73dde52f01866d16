/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), outside code not served here: a splash ad
 * that never fills. fetchAndShowIn reports onNoAD on the main thread, as the SDK reports a
 * request with no ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public final class SplashAD {
    /** The SDK's code for a request that found no ad to show. */
    public static final int NO_AD = 5004;

    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD, "no ad: stand-in")));
    }
}
