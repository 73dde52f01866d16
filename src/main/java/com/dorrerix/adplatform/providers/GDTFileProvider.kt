/*
 * Declares a FileProvider subclass that @Keep preserves by name and that adds no behavior of its
 * own.
 */
package com.dorrerix.adplatform.providers

import androidx.annotation.Keep
import androidx.core.content.FileProvider

@Keep
class GDTFileProvider : FileProvider() {
    companion object {
        const val ZERO = 0
    }
}
