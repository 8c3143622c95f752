package com.example.data.model

import com.example.ui.util.asciiDigits

/** Code d'enlèvement à 4 chiffres de la longue distance. */
object LdCode {
    /**
     * Characters that are not digits are dropped before truncation, so "12-34" gives "1234".
     */
    const val DIGITS = 4

    /** Normalisation à la saisie : garde les chiffres ASCII (après
     *  asciiDigits) et tronque à 4. */
    fun clean(input: String): String =
        input.asciiDigits().filter { it in '0'..'9' }.take(DIGITS)

    /** Code complet = exactement 4 chiffres ASCII. */
    fun ready(code: String): Boolean = code.length == DIGITS && code.all { it in '0'..'9' }
}
