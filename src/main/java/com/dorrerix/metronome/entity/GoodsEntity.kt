/*
 * Immutable JSON-mapped record of five strings and two ints, each defaulting to empty or zero.
 */
package com.dorrerix.metronome.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoodsEntity(
    val skuName: String = "",
    val originalPrice: Int = 0,
    val month: String = "",
    val goodsId: String = "",
    val price: Int = 0,
    val buttonTip: String = "",
    val currency: String = "",
)
