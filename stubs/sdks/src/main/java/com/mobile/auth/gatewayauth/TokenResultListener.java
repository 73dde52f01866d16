/*
 * Stand-in for the Aliyun number auth SDK (com.mobile.auth.gatewayauth), outside code not served
 * here. The result listener: each call carries a TokenRet JSON string.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
