/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), outside code not served here.
 * Only the members the app calls. Initialisation always succeeds and keeps the config; the
 * stand-in never fills an ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    /** Records the config; nothing is fetched, so initialisation cannot fail. */
    public static void init(Context context, TTAdConfig adConfig) {
        if (context == null || adConfig == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        config = adConfig;
    }
}
