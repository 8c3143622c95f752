@file:JvmName("TranslationsExtra165Kt")

package com.example.ui.components

import java.util.Locale

// Shared authoring helpers for the trilingual dictionaries.
fun t3(en: String, fr: String, ar: String): Map<String, String> =
    mapOf("en" to en, "fr" to fr, "ar" to ar)

/**
 * Locale.US keeps formatted digits ASCII even under an Arabic default locale.
 */
fun String.fmt(vararg args: Any?): String = String.format(Locale.US, this, *args)
