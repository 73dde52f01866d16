/*
 * Declares a Moshi qualifier annotation carrying one string. Runtime retention lets Moshi read it
 * reflectively when choosing adapters.
 */
package com.dorrerix.base.utils.moshi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.squareup.moshi.JsonQualifier;

@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
public @interface FallbackEnum {
  String value();
}
