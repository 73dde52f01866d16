/*
 * isNormalChannel compares two fixed strings, so its result never varies.
 */
package app.util

object FlavorChecker {

    fun isNormalChannel(): Boolean {
        return "normal" == "normalGoogle"
    }

}
