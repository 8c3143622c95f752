/*
 * Maps a server refusal to a message in the user's language, checking its cases in a fixed order.
 * Translations come from TranslationsExtra165, with placeholders filled by fmt.
 */
package com.example.ui.util

import com.example.api.ServerRefusal
import com.example.ui.components.TranslationsExtra165
import com.example.ui.components.fmt

/** A server refusal in the user's language. */
object RefusalTexts {
    /**
     * Falls back from [lang] to "en" and then to the key itself, so a missing translation shows
     * the key.
     */
    private fun text(key: String, lang: String): String {
        val t = TranslationsExtra165.lookup(key) ?: return key
        return t[lang] ?: t["en"] ?: key
    }

    /**
     * Whole numbers lose their decimals and others keep one: 12.0 gives "12", 12.34 gives "12.3".
     */
    private fun km(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else String.format(java.util.Locale.US, "%.1f", v)

    /**
     * The first matching branch wins, so a role refusal hides any code or distance the refusal
     * also carries.
     */
    fun localized(r: ServerRefusal, lang: String): String = when {
        r.isRoleLivreur -> text("fx_role_livreur", lang)
        r.isRoleExpediteur -> text("fx_role_expediteur", lang)
        r.code == ServerRefusal.CODE_SCHEDULE_TOO_SOON -> text("fx_plan_err_soon", lang)
        r.code == ServerRefusal.CODE_SCHEDULE_TOO_FAR -> text("fx_plan_err_far", lang)
        r.code == ServerRefusal.CODE_LD_TERMS_REQUIRED -> text("ld_err_terms_required", lang)
        r.code == ServerRefusal.CODE_LD_TERMS_OUTDATED -> text("ld_err_terms_outdated", lang)
        r.isCourierPaused -> text("p173_refusal", lang)
        r.longDistanceSuggested -> text("fx_ref_ld_suggested", lang)
        r.fromWilaya != null && r.toWilaya != null ->
            text("fx_ref_wilaya_closed", lang).fmt(r.fromWilaya.name(lang), r.toWilaya.name(lang))
        // Both values are needed; otherwise the server's detail text is shown, or the generic text
        // when there is none.
        r.distanceKm != null && r.cityMaxKm != null ->
            text("fx_ref_too_far", lang).fmt(km(r.distanceKm), km(r.cityMaxKm))
        else -> r.detail ?: text("fx_refused_generic", lang)
    }
}
