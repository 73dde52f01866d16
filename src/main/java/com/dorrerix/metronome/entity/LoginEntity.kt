/*
 * Login result: a required user plus a token that the JSON may omit.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginEntity(
    val user: User,
    val token: String = ""
)
