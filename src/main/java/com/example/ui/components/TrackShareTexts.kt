/*
 * Supplies the English, French and Arabic strings whose keys match those the tracking-share card
 * and TrackShare.message request, one entry per key.
 */
package com.example.ui.components

object TrackShareTexts {
    /**
     * track_share_message holds a single %s that TrackShare.message fills with the tracking URL.
     * In all three languages the URL ends the sentence.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "track_share_title" to t("Share tracking", "Partager le suivi", "مشاركة التتبع"),
        "track_share_help" to t(
            "The recipient follows the parcel on a web page, no app needed.",
            "Le destinataire suit le colis sur une page web, sans application.",
            "يتابع المستلم الطرد على صفحة ويب، دون تطبيق."
        ),
        "track_share_copy" to t("Copy link", "Copier le lien", "نسخ الرابط"),
        "track_share_copied" to t("Link copied", "Lien copié", "تم نسخ الرابط"),
        "track_share_message" to t(
            "Track your Parcelo parcel: %s",
            "Suivez votre colis Parcelo : %s",
            "تابع طردك Parcelo: %s"
        ),
        "track_share_loading" to t("Creating the link…", "Création du lien…", "جارٍ إنشاء الرابط…"),
        "track_share_unavailable" to t(
            "Tracking link unavailable right now: try again.",
            "Lien de suivi indisponible pour l'instant : réessayez.",
            "رابط التتبع غير متاح حالياً: أعد المحاولة."
        )
    )

    /**
     * Uses the same three-language shape as t3, so every key gets en, fr and ar.
     */
    private fun t(en: String, fr: String, ar: String): Map<String, String> =
        mapOf("en" to en, "fr" to fr, "ar" to ar)
}
