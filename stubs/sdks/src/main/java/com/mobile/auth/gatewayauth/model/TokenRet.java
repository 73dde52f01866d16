/*
 * Stand-in for the Aliyun number auth SDK (com.mobile.auth.gatewayauth), outside code not served
 * here. The result carried to TokenResultListener as a JSON string: {"code", "msg", "token"}.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRet {
    private final String code;
    private final String msg;
    private final String token;

    private TokenRet(String code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    /** Parses a result string; returns null when it is not a JSON object. Absent keys read as null. */
    public static TokenRet fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new TokenRet(optString(o, "code"), optString(o, "msg"), optString(o, "token"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String optString(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "TokenRet{code=" + code + ", msg=" + msg + ", token=" + token + "}";
    }
}
