package com.dorrerix.network

/**
 * Calls that are not tied to one screen.
 */
object CommonNetwork {
    /**
     * The one-key login SDK's key, as the server sends it in {"authKey": ...} (encrypted;
     * SecuritySDK.decrypt opens it).
     */
    suspend fun getAuthKey(): String = (Network.getOnly("/login/oauth/key") as Map<*, *>)["authKey"] as String
}
