package com.dorrerix.metronome.data.entity

import com.squareup.moshi.JsonClass

/**
 * The instrument list shipped with the app.
 */
@JsonClass(generateAdapter = true)
data class InstrumentBundles(val instrumentList: List<InstrumentInfo>)
