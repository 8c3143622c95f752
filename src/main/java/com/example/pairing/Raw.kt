package com.example.pairing

import org.json.JSONObject

/**
 * Réponse brute d'un appel [PairingApi] : statut HTTP, corps JSON (null s'il est absent ou illisible)
 * et absence de réponse (`offline`, http = 0).
 */
class Raw(val http: Int, val body: JSONObject?, val offline: Boolean = false) {
    val ok: Boolean get() = http in 200..299
    /** `code` du corps d'erreur, null s'il manque. */
    val code: String? get() = body?.optString("code")?.takeIf { it.isNotEmpty() }
    val reason: String? get() = body?.optString("reason")?.takeIf { it.isNotEmpty() }
    /** Le serveur ne sert pas le jumelage : route absente (404 sans code) ou 501. */
    val unavailable: Boolean get() = !offline && (http == 501 || (http == 404 && code == null))
}
