package com.dorrerix.wechat.eta

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ETA API data models
 */
@JsonClass(generateAdapter = true)
data class EtaCredentialResponse(
    @Json(name = "counter_url") val counterUrl: String = ""
)
