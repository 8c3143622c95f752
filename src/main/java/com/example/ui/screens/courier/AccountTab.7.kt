package com.example.ui.screens.courier

import com.example.ui.components.Translations
import com.example.ui.components.ReferralLate
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.rankPlace
import com.example.ui.components.rankStatusLine

private fun historySub(d: AccountData): String =
    d.history?.today?.let {
        // The count is today's, but the amount prefers the week's net and uses today's net only
        // when the week is missing.
        fmt(Translations.get("c_row_history_sub", d.lang), it.count, courierMoney(d.history.week?.net ?: it.net, d.lang))
    } ?: Translations.get("c_row_history_sub_none", d.lang)

private fun rankSub(d: AccountData): String {
    val r = d.ranking ?: return Translations.get("c_row_rank_sub_none", d.lang)
    val me = r.me.rank
    // Without a rank, show the no-ranking text even when ranking data exists.
    return if (me != null) {
        fmt(Translations.get("c_row_rank_sub", d.lang), rankPlace(d.lang, me), r.me.score) + " · " + rankStatusLine(d.lang, r.me, r.rules)
    } else Translations.get("c_row_rank_sub_none", d.lang)
}

private fun refSub(d: AccountData): String =
    d.info?.referralCode?.takeIf { it.isNotBlank() }?.let {
        fmt(Translations.get("c_row_ref_sub", d.lang), it)
    } ?: Translations.get("c_row_ref_sub_none", d.lang)

private fun lateRefSub(d: AccountData): String? =
    if (ReferralLate.shows(d.info, d.referralLate, System.currentTimeMillis()))
        Translations.get("c_ref_late", d.lang) else null

/**
 * Any unrecognised code shows English.
 */
private fun languageName(lang: String): String =
    when (lang) {
        "fr" -> "Français"
        "ar" -> "العربية"
        else -> "English"
    }
