/*
 * Stand-in for the maker's security SDK (com.dorrerix.securitysdklibrary), whose captcha service
 * and keys can't be had here. The captcha step shows no puzzle, as no captcha service is
 * reachable: it passes and hands the listener a fresh one-time ticket on the main thread, as the
 * SDK answers a solved puzzle. With no key of the maker's, the stand-in server encrypts nothing,
 * so decrypt hands the text on as it came.
 */
package com.dorrerix.securitysdklibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorrerix.securitysdklibrary.listeners.SecuritySDKListener;

import java.util.UUID;

public final class SecuritySDK {
    private SecuritySDK() {
    }

    /** The captcha step for {@code scene} (such as "sms_code") before a code is sent to {@code phone}. */
    public static void doCaptcha(Activity activity, String scene, SecuritySDKListener listener, String phone) {
        String ticket = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.success(ticket));
    }

    /** The text as it came: nothing was encrypted for this stand-in. */
    public static String decrypt(String data) {
        return data;
    }
}
