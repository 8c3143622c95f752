/*
 * Provides the English, French and Arabic texts of the screen shown while deliveries are paused,
 * including a contact number in each language.
 */
package com.example.ui.components

/**
 * Libellés trilingues (EN/FR/AR) de l'écran de pause des livraisons.
 */
internal object TranslationsPause173 {

    // Numéro isolé par U+2066/U+2069 pour garder l'ordre des chiffres
    // dans un texte RTL.
    private const val PHONE_AR = "\u20660500\u00a011\u00a022\u00a033\u2069"

    val dict: Map<String, Map<String, String>> = mapOf(
        "p173_title" to t3(
            "Deliveries temporarily paused",
            "Livraisons momentanément suspendues",
            "التوصيل متوقف مؤقتاً",
        ),
        "p173_body" to t3(
            "You will not receive any jobs for now.",
            "Vous ne recevrez pas de courses pour le moment.",
            "لن تصلك أي طلبات في الوقت الحالي.",
        ),
        "p173_questions" to t3(
            "Questions: 0500 11 22 33",
            "Questions : 0500 11 22 33",
            "للاستفسار: $PHONE_AR",
        ),
        "p173_refusal" to t3(
            "Deliveries temporarily paused — you will not receive jobs for now. " +
                "Questions: 0500 11 22 33",
            "Livraisons momentanément suspendues — vous ne recevrez pas de courses " +
                "pour le moment. Questions : 0500 11 22 33",
            "التوصيل متوقف مؤقتاً — لن تصلك طلبات في الوقت الحالي. " +
                "للاستفسار: $PHONE_AR",
        ),
    )
}
