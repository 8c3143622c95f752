package com.example.data.model

import com.example.ui.util.asciiDigits
import kotlin.math.max

// ═══════════════  CONDITIONS GÉNÉRALES  ═══════════════

/** Conditions générales de l'app. */
data class AppConditions(
    val cancelFreeMin: Int = 5,
    val cancelLateFee: Double = 100.0,
    val welcomeCredit: Double = 500.0,
    val referralCredit: Double = 200.0,
    val termsVersion: Int = 1,
    val cancelLimit: Int = 3,
    val cancelPeriodDays: Int = 7,
    val blockHours: Int = 24,
) {
    /** Version des CGU à exiger (jamais < 1). */
    val requiredTermsVersion: Int get() = max(1, termsVersion)

    companion object {
        /** Version des CGU embarquées dans l'app. */
        const val APP_TERMS_VERSION = 1

        /** Lien d'invitation. */
        fun inviteUrl(code: String): String = "https://www.app.example/?parrain=$code"

        /** Code de parrainage normalisé : lettres/chiffres en majuscules, 12 max. */
        fun cleanCode(raw: String): String =
            raw.uppercase().filter { it.isLetterOrDigit() }.take(12)

        /** Longueur max de la saisie parrain. */
        const val REFERRER_INPUT_MAX = 16

        /** Saisie parrain : accepte un code OU un téléphone (chiffres et
         *  lettres A-Z, '+' seulement en tête). */
        fun cleanReferrerInput(raw: String): String {
            val upper = raw.asciiDigits().uppercase()
            val out = StringBuilder()
            for (c in upper) {
                when {
                    c in '0'..'9' || c in 'A'..'Z' -> out.append(c)
                    // A '+' is kept only while nothing has been appended yet, so any later '+' is
                    // dropped.
                    c == '+' && out.isEmpty() -> out.append(c) // '+' seulement en tête
                }
            }
            // Truncation happens after filtering, so spaces and dashes do not count toward the 16
            // characters.
            return out.toString().take(REFERRER_INPUT_MAX)
        }

        /** Téléphone si la saisie (hors '+' de tête) n'est faite que de
         *  chiffres ET qu'elle est préfixée par '+' ou compte au moins
         *  9 chiffres. */
        fun referrerIsPhone(raw: String): Boolean {
            val s = cleanReferrerInput(raw)
            val digits = s.removePrefix("+")
            // A lone "+" leaves no digits and is not a phone, and any letter makes the input a
            // code.
            return digits.isNotEmpty() && digits.all { it in '0'..'9' } &&
                (s.startsWith("+") || digits.length >= 9)
        }

        /** Normalisation d'envoi : code → alphanumérique 12 max ; téléphone →
         *  format national selon les préfixes DZ (+213/00213/213, mobile local
         *  sans 0), 12 caractères max. null = rien à envoyer. */
        fun referrerToSend(raw: String?): String? {
            val s = cleanReferrerInput(raw ?: "")
            if (s.isEmpty()) return null
            // Non-phone input goes through cleanCode, which cuts it to 12 characters.
            if (!referrerIsPhone(s)) return cleanCode(s).takeIf { it.isNotEmpty() }
            val p = nationalPhone(s)
            // A national form longer than 12 characters gives null, so nothing is sent.
            return p.takeIf { it.length <= 12 && it.removePrefix("+").isNotEmpty() }
        }

        fun nationalPhone(cleaned: String): String {
            val rest = when {
                cleaned.startsWith("+213") -> cleaned.substring(4)
                cleaned.startsWith("00213") -> cleaned.substring(5)
                // With the 0 kept: "213" plus "0" plus 8 or 9 digits gives 12 to 13 characters.
                cleaned.startsWith("213") &&
                    cleaned.getOrNull(3) == '0' && cleaned.length in 12..13 -> cleaned.substring(3)
                // Without the 0: "213" plus 8 or 9 digits gives 11 to 12 characters.
                cleaned.startsWith("213") &&
                    cleaned.getOrNull(3) != '0' && cleaned.length in 11..12 -> cleaned.substring(3)
                // A 9-digit local mobile starting with 5, 6 or 7 gets its leading 0, e.g.
                // "551234567" becomes "0551234567".
                cleaned.length == 9 && cleaned.first() in "567" -> "0$cleaned"
                else -> return cleaned
            }
            // This always gives exactly one leading 0, e.g. "+213551234567" and "2130551234567"
            // both become "0551234567".
            return "0" + rest.removePrefix("0")
        }
    }
}
