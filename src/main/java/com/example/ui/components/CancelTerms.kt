/*
 * Builds the lines of text a courier sees before cancelling a job, from a CancelQuote and its
 * strike record. cancelWarningLines picks one line about the fee or the free window. When the
 * quote counts, it adds the strike line that strikeLine builds. blockedLine separately formats
 * when a block ends. Every line is a Translations template for the given language, filled with
 * String.format.
 */
package com.example.ui.components

import com.example.data.model.CancelQuote
import com.example.data.model.Strikes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lignes affichées au livreur avant qu'il n'annule.
 * Les frais sont affichés en entier (partie décimale tronquée).
 */
fun cancelWarningLines(lang: String, quote: CancelQuote?, nowMs: Long): List<String> {
    // A missing quote yields only the offline line, with no fee or strike information.
    if (quote == null) return listOf(Translations.get("cancel_offline", lang))
    if (!quote.allowed) return listOf(Translations.get("cancel_not_allowed", lang))

    val lines = mutableListOf<String>()
    val freeLeft = quote.secondsFreeLeft(nowMs)
    // A positive fee takes precedence over any remaining free time. toInt truncates, so a fee of
    // 12.9 shows as 12. With no fee and freeLeft 125, the free-time line shows 2 minutes and 5
    // seconds.
    lines += if (quote.fee > 0) {
        String.format(Translations.get("cancel_fee_now", lang), quote.fee.toInt())
    } else if (freeLeft > 0) {
        String.format(Translations.get("cancel_free_left", lang), freeLeft / 60, freeLeft % 60)
    } else {
        Translations.get("cancel_free_now", lang)
    }
    if (quote.counts) {
        strikeLine(lang, quote.strikes)?.let { lines += it }
    }
    return lines
}

/** Ligne de strike, ou null si aucune limite n'est définie. */
fun strikeLine(lang: String, s: Strikes?): String? {
    if (s == null || s.limit <= 0) return null
    // Shows the strike this cancellation would add: with count 2 and limit 3, the line shows 3
    // against 3.
    val current = s.count + 1
    // The last-strike wording needs both nextBlocks and a positive blockHours; otherwise the plain
    // count is shown.
    return if (s.nextBlocks && s.blockHours > 0) {
        String.format(
            Translations.get("strike_last", lang),
            current, s.limit, s.periodDays, s.blockHours
        )
    } else {
        String.format(Translations.get("strike_count", lang), current, s.limit, s.periodDays)
    }
}

/** Ligne « bloqué jusqu'au … » si le livreur est bloqué. */
fun blockedLine(lang: String, s: Strikes?): String? {
    if (s == null || !s.blocked) return null
    // The pattern has no year and a fixed French locale, and it uses the device's default time
    // zone.
    val fmt = SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE)
    return String.format(Translations.get("blocked_until", lang), fmt.format(Date(s.blockedUntilMs)))
}
