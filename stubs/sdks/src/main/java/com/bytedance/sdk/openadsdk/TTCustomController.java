/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), outside code not served here.
 * The privacy switches an app overrides; the stand-in reads no location or phone state anyway.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    /** Whether the SDK may read the location. */
    public boolean isCanUseLocation() {
        return true;
    }

    /** Whether the SDK may read the phone state. */
    public boolean isCanUsePhoneState() {
        return true;
    }
}
