/*
 * Stand-in for the Aliyun number auth SDK (com.mobile.auth.gatewayauth), outside code not served
 * here. One-key login needs the carrier's network gateway, which this machine does not have: the
 * environment check and the token request both answer through onTokenFailed, posted on the main
 * Looper, with a TokenRet whose code is ENV_UNAVAILABLE (none of the SDK's success codes), so the
 * app keeps its SMS login. The page configs are only kept; no page is ever shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PhoneNumberAuthHelper {
    /** This stand-in's failure code: the one-key login environment is unavailable. */
    static final String ENV_UNAVAILABLE = "600099";
    static final String ENV_UNAVAILABLE_MSG = "one-key login unavailable: stand-in";

    private static final String TAG = "PhoneNumberAuthHelper";
    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<AuthRegisterXmlConfig>();
    private volatile TokenResultListener listener;
    private volatile AuthUIConfig uiConfig;
    private volatile String sdkInfo;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call replaces the listener that later results go to. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        synchronized (xmlConfigs) {
            xmlConfigs.add(config);
        }
    }

    public void removeAuthRegisterXmlConfig() {
        synchronized (xmlConfigs) {
            xmlConfigs.clear();
        }
    }

    /** Always fails: no carrier gateway is reachable here. */
    public void checkEnvAvailable(int type) {
        fail("checkEnvAvailable(" + type + ")");
    }

    /** Always fails like checkEnvAvailable; no login page is opened. */
    public void getLoginToken(Context context, int timeoutMillis) {
        fail("getLoginToken(" + timeoutMillis + ")");
    }

    /** No login page is ever open, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private void fail(String call) {
        final TokenResultListener target = listener;
        final String ret = failureJson();
        if (reporter.loggerEnabled) {
            Log.i(TAG, call + " -> " + ret);
        }
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onTokenFailed(ret);
            }
        });
    }

    private static String failureJson() {
        try {
            return new JSONObject()
                    .put("code", ENV_UNAVAILABLE)
                    .put("msg", ENV_UNAVAILABLE_MSG)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's log switch; when on, the stand-in logs each failed call. */
    public static final class Reporter {
        private volatile boolean loggerEnabled;

        public void setLoggerEnable(boolean enable) {
            loggerEnabled = enable;
        }
    }
}
