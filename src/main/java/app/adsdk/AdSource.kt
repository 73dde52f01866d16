/*
 * Ties each ad source to its string identifier and resolves identifiers back to sources.
 */
package app.adsdk

enum class AdSource(val value: String) {
    GDT("tencent_social_ads"),
    TT("toutiao"),
    US("quanziad");

    companion object {
        /**
         * "official" also yields US. A string that matches no value makes first throw
         * NoSuchElementException.
         */
        fun fromValue(value: String): AdSource {
            return when (value) {
                "official" -> US
                else -> values().first { it.value == value }
            }
        }
    }
}
