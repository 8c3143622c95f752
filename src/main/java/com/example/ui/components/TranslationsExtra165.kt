package com.example.ui.components

import java.util.Locale

/** Trilingual dictionaries, looked up in order. */
object TranslationsExtra165 {
    /**
     * Built on first access rather than when this object is initialized.
     */
    internal val dicts: List<Map<String, Map<String, String>>> by lazy {
        // Order matters: lookup returns the first match, so earlier dictionaries win on duplicate
        // keys.
        listOf(
            TranslationsFoundation165.dict,
            TranslationsCourier165.dict,
            TranslationsSender165.dict,
            TranslationsPairing166.dict,
            TranslationsFood169.dict,
            TranslationsFood170.dict,
            TranslationsMeal171.dict,
            TranslationsPause173.dict,
            LongDistanceTexts.dict,
            HistoryTexts.dict,
            CommissionTexts.dict,
            ReferralTexts.dict,
            TrackShareTexts.dict
        )
    }

    /** The first entry found for [key], or null when no dictionary has it. */
    fun lookup(key: String): Map<String, String>? =
        dicts.firstNotNullOfOrNull { it[key] }
}

// Shared authoring helpers for the trilingual dictionaries.
fun t3(en: String, fr: String, ar: String): Map<String, String> =
    mapOf("en" to en, "fr" to fr, "ar" to ar)

/**
 * Locale.US keeps formatted digits ASCII even under an Arabic default locale.
 */
fun String.fmt(vararg args: Any?): String = String.format(Locale.US, this, *args)
