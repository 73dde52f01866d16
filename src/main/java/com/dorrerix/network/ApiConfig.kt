package com.dorrerix.network

import logging.AppLogger

object ApiConfig {
    /**
     * The server's address, the same setting as Network.baseUrl.
     */
    val baseUrl: String
        get() = Network.baseUrl

    /**
     * Logs a failed request's error; nothing is sent anywhere.
     */
    fun reportError(e: Exception) {
        AppLogger.log("networklog error ${e.javaClass.simpleName}: ${e.message}")
    }
}
