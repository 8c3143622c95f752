package com.example.api

import org.json.JSONObject

/** Texte d'une clé : absente, null JSON, vide ou "null" → null. */
internal fun JSONObject.textOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    return optString(key).trim().takeIf { it.isNotEmpty() && it != "null" }
}

/** Nombre d'une clé : absente, null JSON ou non numérique → null. */
internal fun JSONObject.numOrNull(key: String): Double? {
    if (!has(key) || isNull(key)) return null
    return optDouble(key).takeIf { !it.isNaN() }
}
