/*
 * Turns an HTTP error status and optional response body into a structured refusal. `parse` reads a
 * JSON object body and takes a code and a readable detail from several possible shapes, falling
 * back to scanning the detail text. It then fills the distance, wilaya, price and terms fields.
 * The boolean properties sort a refusal by its code or range fields, and bodies that are not a
 * JSON object give a refusal holding only the status.
 */
package com.example.api

import org.json.JSONArray
import org.json.JSONObject

data class ServerRefusal(
    val httpCode: Int,
    val detail: String? = null,
    val code: String? = null,
    val longDistanceSuggested: Boolean = false,
    val distanceKm: Double? = null,
    val cityMaxKm: Double? = null,
    val fromWilaya: Wilaya? = null,
    val toWilaya: Wilaya? = null,
    val referencePrice: Double? = null,
    val termsVersion: Int? = null,
    val local: Boolean = false
) {
    val isLdTerms: Boolean get() = code == CODE_LD_TERMS_REQUIRED || code == CODE_LD_TERMS_OUTDATED
    val isSchedule: Boolean get() = code == CODE_SCHEDULE_TOO_SOON || code == CODE_SCHEDULE_TOO_FAR
    /**
     * True when any range hint is present, even if `long_distance_suggested` is false.
     */
    val isOutOfRange: Boolean get() = longDistanceSuggested || cityMaxKm != null || distanceKm != null
    /** Role conflict: ROLE_LIVREUR or ROLE_EXPEDITEUR. */
    val isRoleConflict: Boolean get() = code == CODE_ROLE_LIVREUR || code == CODE_ROLE_EXPEDITEUR
    val isRoleLivreur: Boolean get() = code == CODE_ROLE_LIVREUR
    val isRoleExpediteur: Boolean get() = code == CODE_ROLE_EXPEDITEUR
    val isCourierPaused: Boolean get() = code == CODE_COURIER_PAUSED
    val isLocal: Boolean get() = local

    companion object {
        const val CODE_SCHEDULE_TOO_SOON = "SCHEDULE_TOO_SOON"
        const val CODE_SCHEDULE_TOO_FAR = "SCHEDULE_TOO_FAR"
        const val CODE_RETURN_UNPAID = "RETURN_UNPAID"
        const val CODE_LD_TERMS_REQUIRED = "LD_TERMS_REQUIRED"
        const val CODE_LD_TERMS_OUTDATED = "LD_TERMS_OUTDATED"
        const val CODE_ROLE_LIVREUR = "ROLE_LIVREUR"
        const val CODE_ROLE_EXPEDITEUR = "ROLE_EXPEDITEUR"
        const val CODE_COURIER_PAUSED = "COURIER_PAUSED"

        /**
         * Used only when no code field exists: the first entry found inside the detail text
         * becomes the code, and this match is case-sensitive.
         */
        private val KNOWN_CODES = listOf(
            CODE_SCHEDULE_TOO_SOON,
            CODE_SCHEDULE_TOO_FAR,
            CODE_RETURN_UNPAID,
            CODE_LD_TERMS_REQUIRED,
            CODE_LD_TERMS_OUTDATED,
            CODE_ROLE_LIVREUR,
            CODE_ROLE_EXPEDITEUR,
            CODE_COURIER_PAUSED
        )

        /**
         * Returns null for a missing key, a JSON null, blank text or the literal text "null"; the
         * value is trimmed.
         */
        private fun JSONObject.str(key: String): String? {
            if (!has(key) || isNull(key)) return null
            val value = optString(key).trim()
            return value.takeIf { it.isNotEmpty() && it != "null" }
        }

        /**
         * `optDouble` gives NaN for non-numeric values, which is mapped to null.
         */
        private fun JSONObject.optNonNanDouble(key: String): Double? =
            if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }

        /**
         * Accepts a nested object, parsed by `LdParse.wilaya`, or a scalar. For example, "16"
         * gives `Wilaya(16, "16", "16")`, and non-numeric text gives 0 as the first argument.
         */
        private fun wilaya(json: JSONObject, key: String): Wilaya? {
            if (!json.has(key) || json.isNull(key)) return null
            json.optJSONObject(key)?.let { return LdParse.wilaya(it) }
            val raw = json.str(key) ?: return null
            return raw.toIntOrNull()?.let { Wilaya(it, raw, raw) } ?: Wilaya(0, raw, raw)
        }

        fun parse(httpCode: Int, body: String?): ServerRefusal {
            val trimmed = body?.trim().orEmpty()
            // Arrays, HTML, empty or null bodies stop here with only the status set.
            if (!trimmed.startsWith("{")) return ServerRefusal(httpCode = httpCode)
            val json = runCatching { JSONObject(trimmed) }.getOrNull() ?: return ServerRefusal(httpCode = httpCode)

            var detail: String? = null
            // A top-level "code" takes precedence over "error_code".
            var code: String? = json.str("code") ?: json.str("error_code")
            // "detail" may be plain text, an object (message, then detail, then msg) or an array,
            // where only the first element's msg is read.
            when (val raw = json.opt("detail")) {
                is String -> detail = raw.trim().takeIf { it.isNotEmpty() && it != "null" }
                is JSONObject -> {
                    detail = raw.str("message") ?: raw.str("detail") ?: raw.str("msg")
                    code = code ?: raw.str("code")
                }
                is JSONArray -> detail = raw.optJSONObject(0)?.str("msg")
            }
            // Top-level "message" is used only when "detail" gave nothing.
            if (detail == null) detail = json.str("message")
            if (code == null) code = KNOWN_CODES.firstOrNull { detail?.contains(it) == true }
            // 403/409 without a code: map the server's role-conflict sentences.
            if (code == null && (httpCode == 403 || httpCode == 409)) {
                // Matches the server's French sentences; lowercasing makes the match
                // case-insensitive.
                val d = (detail ?: "").lowercase()
                code = when {
                    "compte livreur ne peut pas" in d -> CODE_ROLE_LIVREUR
                    "inscrit comme expéditeur" in d ||
                        "expéditeur ne peut pas devenir livreur" in d -> CODE_ROLE_EXPEDITEUR
                    else -> null
                }
            }

            // The code is uppercased, so lowercase server codes still equal the constants that the
            // boolean properties test.
            return ServerRefusal(
                httpCode = httpCode,
                detail = detail,
                code = code?.uppercase(),
                longDistanceSuggested = json.optBoolean("long_distance_suggested", false),
                distanceKm = json.optNonNanDouble("distance_km"),
                cityMaxKm = json.optNonNanDouble("city_max_km"),
                fromWilaya = wilaya(json, "from_wilaya"),
                toWilaya = wilaya(json, "to_wilaya"),
                referencePrice = json.optNonNanDouble("reference_price"),
                termsVersion = if (json.has("terms_version") && !json.isNull("terms_version")) {
                    // `optInt` yields 0 when the value is present but not numeric.
                    json.optInt("terms_version")
                } else null,
                local = json.optBoolean("local", false)
            )
        }
    }
}

/**
 * Also treats a plain exception carrying the exact text "Cannot reach server" as offline.
 */
fun Throwable.isOffline(): Boolean = this is ApiOffline || message == "Cannot reach server"

/**
 * Null for any throwable that is not an `ApiRefusal`.
 */
val Throwable.serverRefusal: ServerRefusal?
    get() = (this as? ApiRefusal)?.refusal
