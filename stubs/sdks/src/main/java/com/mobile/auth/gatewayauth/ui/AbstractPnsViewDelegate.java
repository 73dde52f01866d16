/*
 * Stand-in for the Aliyun number auth SDK (com.mobile.auth.gatewayauth), outside code not served
 * here. The app's hook into its custom one-key page layout. The stand-in never shows that page,
 * so onViewCreated is never called here.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    /** Called with the inflated custom layout when the one-key page is shown. */
    public abstract void onViewCreated(View view);
}
