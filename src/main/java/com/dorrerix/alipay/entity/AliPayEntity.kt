/*
 * Holds two payment strings that default to empty, with a JSON adapter generated by Moshi.
 */
package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AliPayEntity(
  val credential: String = "",
  val codeUrl: String = ""
)
