package com.example.ui.util

/** Arabic-Indic (U+0660..) and Eastern Arabic-Indic (U+06F0..) digits become ASCII digits; other characters stay. */
fun String.asciiDigits(): String = buildString(length) {
    for (c in this@asciiDigits) append(
        when (c) {
            in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
            in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
            else -> c
        }
    )
}

/** An amount as typed: ASCII digits only, at most [max] of them. */
fun amountDigits(input: String, max: Int): String =
    input.asciiDigits().filter { it in '0'..'9' }.take(max)
