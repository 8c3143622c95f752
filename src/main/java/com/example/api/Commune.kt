package com.example.api

/**
 * Commune search entry.
 *
 * `fr`/`ar` are the display/search names (French primary). `sure=false`
 * marks a commune whose coordinates are imprecise; `daira` is the parent
 * district.
 *
 * `lat`/`lng` may be null when no coordinates are known.
 */
data class Commune(
    val fr: String,
    val ar: String? = null,
    val daira: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val sure: Boolean = true,
) {
    /** Display name for the given language: the Arabic name for `ar`
     *  when present, otherwise the French one. */
    fun name(lang: String): String =
        if (lang == "ar" && !ar.isNullOrBlank()) ar else fr
}
