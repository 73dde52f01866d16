package com.dorrerix.base.utils

import java.util.regex.Pattern

// True when the string is exactly 11 digits starting with 1
fun String.isMobile(): Boolean {
    val pattern = Pattern.compile("^[1]\\d{10}$")
    // Country-code prefixes, spaces or dashes make it return false.
    return pattern.matcher(this).matches()
}
