package com.dorrerix.base.utils.moshi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import annotations.QualifierMarker;

/**
 * Kept at runtime so reflection can read it. value has no default and must always be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@QualifierMarker
public @interface FallbackEnum {
  String value();
}
