/*
 * Holds the English, French and Arabic strings of the late referral panel, keyed by name, and
 * builds each entry through a private helper so every key has the same three language codes.
 * TranslationsExtra165 lists this dictionary among others searched in order, so a key here is
 * reached only if no earlier dictionary in that list defines it.
 */
package com.example.ui.components

/** Trilingual texts for the late referral panel. */
object ReferralTexts {
    /**
     * Several templates carry format placeholders that callers must fill with matching types: %d
     * needs an integer amount and %s any text. The referral_ok_pending and referral_ok_credited
     * entries take the name first and the amount second through positional %1$s and %2$d, with the
     * dollar escaped so Kotlin does not read it as a string template. An argument of the wrong
     * type for %d makes formatting throw.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "referral_late_title" to t("A courier invited you?", "Un livreur vous a invité ?", "هل دعاك موصّل؟"),
        "referral_late_body" to t(
            "Enter their code (under their QR code) or their phone number: they get %d DA of credit once you are approved.",
            "Saisissez son code (sous son QR code) ou son numéro de téléphone : il reçoit %d DA de crédit quand vous êtes validé.",
            "أدخل رمزه (تحت رمز QR الخاص به) أو رقم هاتفه: يحصل على رصيد %d دج عند اعتمادك."
        ),
        "referral_late_body_plain" to t(
            "Enter their code (under their QR code) or their phone number.",
            "Saisissez son code (sous son QR code) ou son numéro de téléphone.",
            "أدخل رمزه (تحت رمز QR الخاص به) أو رقم هاتفه."
        ),
        "referral_late_until" to t("Possible until %s.", "Possible jusqu'au %s.", "ممكن حتى %s."),
        "referral_late_input" to t("Code or phone number", "Code ou téléphone", "الرمز أو رقم الهاتف"),
        "referral_late_validate" to t("Validate", "Valider", "تأكيد"),
        "referral_late_sending" to t("Sending…", "Envoi…", "جارٍ الإرسال…"),
        "referral_ok_pending" to t(
            "%1\$s will receive %2\$d DA once you are approved.",
            "%1\$s recevra %2\$d DA quand vous serez validé.",
            "سيحصل %1\$s على %2\$d دج عند اعتمادك."
        ),
        "referral_ok_credited" to t(
            "%1\$s received %2\$d DA. Thank you!",
            "%1\$s a reçu %2\$d DA. Merci !",
            "حصل %1\$s على %2\$d دج. شكراً!"
        ),
        "referral_ok_plain" to t(
            "%s is recorded as the courier who invited you.",
            "%s est enregistré comme le livreur qui vous a invité.",
            "تم تسجيل %s كالموصّل الذي دعاك."
        ),
        "referral_ok_generic" to t("Recorded, thank you!", "Enregistré, merci !", "تم التسجيل، شكراً!"),
        "referral_err_empty" to t("Enter a code or a phone number.", "Saisissez un code ou un numéro de téléphone.", "أدخل رمزاً أو رقم هاتف."),
        "referral_err_refused" to t("Not accepted: check the code or the number.", "Refusé : vérifiez le code ou le numéro.", "مرفوض: تحقق من الرمز أو الرقم."),
        "referral_err_network" to t("Server unreachable: check your connection and try again.", "Serveur injoignable : vérifiez votre connexion et réessayez.", "تعذر الوصول إلى الخادم: تحقق من اتصالك وأعد المحاولة."),
        "referral_err_unsupported" to t("Not available yet: try again later.", "Pas encore disponible : réessayez plus tard.", "غير متاح بعد: أعد المحاولة لاحقاً."),
        "referral_done_close" to t("OK", "OK", "حسناً")
    )

    /**
     * Pairs each text with its language code, in the same shape as the shared t3 helper.
     */
    private fun t(en: String, fr: String, ar: String): Map<String, String> =
        mapOf("en" to en, "fr" to fr, "ar" to ar)
}
