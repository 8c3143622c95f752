package com.example.pairing

import com.example.ui.util.asciiDigits

/**
 * Normalisation du numéro de téléphone que l'utilisateur tape. `object` PUR :
 * aucune dépendance (ni contexte, ni Android, ni état), donc testable sur JVM
 * (`PairingPhone.norm(...)`).
 */
internal object PairingPhone {

    /**
     * Keeps ASCII digits only, then maps the international prefix to a leading 0. For example,
     * "+213 555 12 34 56" gives "0555123456".
     */
    fun norm(phone: String): String {
        val d = phone.asciiDigits().filter { it in '0'..'9' }
        return when {
            d.startsWith("00213") && d.length >= 14 -> "0" + d.substring(5)
            d.startsWith("213") && d.length == 12 -> "0" + d.substring(3)
            else -> d
        }
    }
}
