package com.example.ui.components

import com.example.api.CourierJobsApi
import com.example.api.ReferralAnswer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Parrainage retroactif : presence de la section, textes de succes et d'echec,
 * format de date.
 */
object ReferralLate {

    /**
     * Faut-il afficher la section de parrainage retroactif ? Des qu'un message de fin
     * est present dans [state], la section reste visible tant qu'elle n'est pas fermee ;
     * sinon [info] decide.
     */
    fun shows(
        info: CourierJobsApi.VerifyInfo?,
        state: ReferralLateState,
        nowMs: Long,
    ): Boolean =
        if (state.doneMessage != null) !state.closed
        else info != null && info.offersLateReferral(nowMs)

    // -------- Textes (trilingue, via Translations) --------

    /** Message de succes d'une reponse ACCEPTED. */
    fun successText(a: ReferralAnswer.Accepted, lang: String, amount: Double): String {
        val name = a.referrerName
        // This truncates toward zero: 150.9 gives 150, and 0.4 gives 0, which falls through to the
        // texts without an amount.
        val amt = amount.toInt()
        // The branches are checked from top to bottom, so a credited answer with no name or no
        // positive amount never gets the credited text.
        return when {
            name != null && amt > 0 && a.credited ->
                String.format(Translations.get("referral_ok_credited", lang), name, amt)
            name != null && amt > 0 ->
                String.format(Translations.get("referral_ok_pending", lang), name, amt)
            name != null ->
                String.format(Translations.get("referral_ok_plain", lang), name)
            a.message != null -> a.message
            else -> Translations.get("referral_ok_generic", lang)
        }
    }

    /** Message d'un echec. */
    fun errorText(a: ReferralAnswer, lang: String): String = when (a) {
        is ReferralAnswer.Refused ->
            a.detail ?: Translations.get("referral_err_refused", lang)
        ReferralAnswer.Unsupported -> Translations.get("referral_err_unsupported", lang)
        ReferralAnswer.NoAnswer -> Translations.get("referral_err_network", lang)
        is ReferralAnswer.Accepted -> "" // geree par successText
    }

    // -------- Format de date --------

    /** Date au format "dd/MM/yyyy", fuseau fixe GMT+01:00. */
    fun day(ms: Long): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.US).apply {
            // The offset is fixed with no daylight shift, so the shown day does not depend on the
            // device zone. For example, 23:30 UTC already shows the next day.
            timeZone = TimeZone.getTimeZone("GMT+01:00")
        }.format(Date(ms))
}
