/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), outside code not served here.
 * Only the old init entry the app calls: it records the app id and reports success. The
 * stand-in never fills an ad.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Returns true: there is nothing to reach, so initialisation cannot fail. */
    public boolean initWith(Context context, String appId) {
        if (context == null || appId == null) {
            throw new IllegalArgumentException("context and appId are required");
        }
        this.appId = appId;
        return true;
    }
}
