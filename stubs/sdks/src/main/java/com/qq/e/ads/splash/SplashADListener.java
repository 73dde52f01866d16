/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), outside code not served here: what a splash
 * ad reports to its caller.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    /** The ad was shown and has closed. */
    void onADDismissed();

    /** No ad can be shown. */
    void onNoAD(AdError error);
}
