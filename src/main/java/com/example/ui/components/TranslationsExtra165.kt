package com.example.ui.components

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
