package com.dorrerix.wechat.eta

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlValidator {
    /**
     * Whether url is an http or https URL with a host; other schemes (javascript:, file:, app
     * links) and malformed text are not.
     */
    fun isValid(url: String): Boolean = url.toHttpUrlOrNull() != null
}
