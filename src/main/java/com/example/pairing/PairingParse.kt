/*
 * Turns raw backend replies into pairing domain values without any I/O. start maps a pairing start
 * reply to a Start case and calls verification to build a VerificationInfo from the body.
 * mergeStatus folds a later status body into an existing VerificationInfo, and me reads the
 * old-device challenge from another reply. The caller passes the current time, which is stored as
 * receivedAtMs, and missing fields fall back to defaults instead of throwing.
 */
package com.example.pairing

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parseurs PURS (pas de Context, pas d'état) qui transforment une réponse
 * brute ([Raw]) en valeurs métier.
 *
 * Ces fonctions ne connaissent ni la persistance ni le réseau ; elles ne font
 * que mapper des `http/code/body` vers des sealed classes du domaine.
 * L'horloge (`now`) est passée en paramètre pour qu'elles restent testables
 * sur JVM pur.
 *
 * Codes d'erreur backend gérés : `COMPTE_INCONNU`, `JUMELAGE_CONTESTE`,
 * `ETAT_INCONNU`, `PUSH_TOKEN_REQUIS`, `429`/`retry_after_s`, `422`.
 * Un label « null » est traité comme absent.
 */
internal object PairingParse {

    fun start(r: Raw, now: Long): Start {
        // Transport flags are checked before any HTTP status or body, and unavailable wins when
        // both flags are set.
        if (r.unavailable) return Start.Unavailable
        if (r.offline) return Start.Offline
        val b = r.body
        if (r.ok && b != null) {
            // already_paired takes precedence over state, so a body with both set never reaches
            // the state switch.
            if (b.optBoolean("already_paired")) {
                // Déjà jumelé côté serveur : aucune vérification nécessaire.
                return Start.AlreadyPaired(b.optString("device_id"))
            }
            // A successful body with a missing or unexpected state becomes a Failure that carries
            // the real HTTP status, e.g. 200 with ETAT_INCONNU.
            return when (b.optString("state")) {
                "PROVEN" -> Start.Direct(b.optString("pairing_id"))
                "VERIFICATION", "LOCKED" -> Start.Verification(verification(b, now))
                else -> Start.Failure(r.http, "ETAT_INCONNU")
            }
        }
        return when {
            r.http == 404 && r.code == "COMPTE_INCONNU" -> Start.NoAccount
            r.http == 409 && r.code == "JUMELAGE_CONTESTE" -> Start.Blocked
            // The retry delay is 60 when the body or field is missing, and 0 or negative values
            // are raised to 1, e.g. -5 becomes 1.
            r.http == 429 -> Start.TooMany(b?.optInt("retry_after_s", 60)?.coerceAtLeast(1) ?: 60)
            // This case must stay before the bare 422 case, which would otherwise report the
            // push-token error as an invalid number.
            r.http == 422 && r.code == "PUSH_TOKEN_REQUIS" -> Start.PushTokenRequired
            r.http == 422 -> Start.InvalidNumber
            else -> Start.Failure(r.http, r.code)
        }
    }

    fun verification(b: JSONObject, now: Long): VerificationInfo {
        // A missing vias array yields an empty list, and then whatsappOffered is false.
        val vias = b.optJSONArray("vias")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
        // If safeWhatsAppUrl returns null, the whole WhatsApp proof is dropped to null; the code
        // expiry defaults to 600 seconds when absent.
        val wa = b.optJSONObject("whatsapp")?.let { w ->
            val url = safeWhatsAppUrl(w.optString("url")) ?: return@let null
            WhatsAppProof(
                w.optString("number"), w.optString("display"), w.optString("code"),
                w.optInt("code_expires_in_s", 600), w.optString("text"), url,
            )
        }
        val old = b.optJSONObject("old_device")
        val compos = b.optJSONObject("compos")
        // reason becomes DEFAULT when absent or empty, the old-device label treats empty or the
        // literal string null as absent, and composDisplay falls back to a fixed default when
        // empty.
        return VerificationInfo(
            pairingId = b.optString("pairing_id"),
            reason = b.optString("reason", "DEFAULT").ifEmpty { "DEFAULT" },
            checkCode = b.optString("check_code"),
            vias = vias, replaces = b.optBoolean("replaces"),
            expiresInS = b.optInt("expires_in_s", 0),
            whatsapp = wa,
            oldDeviceNotified = old?.optBoolean("notified") ?: false,
            oldDeviceLabel = old?.optString("label")?.takeIf { it.isNotEmpty() && it != "null" },
            composDisplay = compos?.optString("display")?.takeIf { it.isNotEmpty() } ?: "0500 00 00 00",
            composUrl = safeWhatsAppUrl(compos?.optString("whatsapp_url")),
            locked = b.optString("state") == "LOCKED",
            receivedAtMs = now,
        )
    }

    /**
     * Only reason, checkCode, vias, expiresInS, notified and locked are refreshed; receivedAtMs
     * is reset to now when expiresInS is refreshed; everything else comes from old.
     */
    fun mergeStatus(old: VerificationInfo, b: JSONObject, now: Long): VerificationInfo {
        // Only a present vias array replaces the old list, so a present but empty array clears it.
        val vias = b.optJSONArray("vias")
            ?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: old.vias
        // reason and checkCode keep their old values when absent or empty; locked becomes true on
        // LOCKED and false on VERIFICATION, and any other or missing state keeps the old flag.
        return VerificationInfo(
            pairingId = old.pairingId,
            reason = b.optString("reason", old.reason).ifEmpty { old.reason },
            checkCode = b.optString("check_code", old.checkCode).ifEmpty { old.checkCode },
            vias = vias,
            replaces = old.replaces,
            expiresInS = b.optInt("expires_in_s", old.expiresInS),
            whatsapp = old.whatsapp,
            oldDeviceNotified = b.optJSONObject("old_device")?.optBoolean("notified") ?: old.oldDeviceNotified,
            oldDeviceLabel = old.oldDeviceLabel,
            composDisplay = old.composDisplay,
            composUrl = old.composUrl,
            locked = b.optString("state") == "LOCKED" || (old.locked && b.optString("state") != "VERIFICATION"),
            receivedAtMs = if (b.has("expires_in_s")) now else old.receivedAtMs,
        )
    }

    fun me(r: Raw): MeInfo? {
        val b = r.body ?: return null
        val v = b.optJSONObject("verification")
        val ch = v?.let { ov ->
            val candidates = ov.optJSONArray("candidates")
                ?.let { a ->
                    (0 until a.length()).mapNotNull { a.optJSONObject(it) }.map {
                        // Entries that are not objects are skipped, and a missing, empty or null
                        // label is shown as ?.
                        Candidate(
                            ref = it.optInt("ref"),
                            label = it.optString("label").takeIf { l -> l.isNotEmpty() && l != "null" } ?: "?",
                            checkCode = it.optString("check_code"),
                        )
                    }
                }.orEmpty()
            // The challenge exists only when at least one candidate was parsed, so an empty or
            // missing candidates array gives null.
            if (candidates.isEmpty()) null else OldDeviceChallenge(ov.optInt("case_id"), candidates)
        }
        return MeInfo(b.optBoolean("required"), b.optBoolean("whatsapp"), ch)
    }

    /** Résultat du démarrage d'un jumelage. */
    sealed interface Start {
        object Unavailable : Start
        object Offline : Start
        object NoAccount : Start
        object Blocked : Start
        object PushTokenRequired : Start
        object InvalidNumber : Start
        class AlreadyPaired(val deviceId: String) : Start
        class Direct(val pairingId: String) : Start
        class Verification(val info: VerificationInfo) : Start
        class TooMany(val retryAfterS: Int) : Start
        /**
         * code is the backend code as received and may be null, or it is ETAT_INCONNU for an
         * unexpected state.
         */
        class Failure(val http: Int, val code: String?) : Start
    }
}
