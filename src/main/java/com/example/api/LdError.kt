package com.example.api

import org.json.JSONArray
import org.json.JSONObject

/** Erreur métier, classée par [Kind] à partir du statut HTTP et du texte serveur français. */
data class LdError(
    val kind: Kind,
    val httpCode: Int,
    val detail: String?,
    val triesLeft: Int? = null,
    val code: String? = null,
) {
    enum class Kind {
        NETWORK,        // pas de réponse serveur (statut négatif)
        UPDATE_APP,     // version trop ancienne
        CLOSED,         // service pas encore ouvert
        WRONG_CODE,     // code remis faux (essais restants)
        CODE_LOCKED,    // trop de faux codes
        CODE_MISSING,   // pas encore de code remis
        NOT_CERTIFIED,  // livreur non certifié
        NOT_COURIER,    // pas validé comme livreur
        VEHICLE,        // véhicule inadapté au colis
        DEPOSIT,        // caution requise
        BUSY,           // livreur occupé
        TAKEN,          // déjà pris par un autre livreur
        PHOTO_FIRST,    // photo manquante
        PHOTO_INVALID,  // 413 / 415 photo refusée
        TIME,           // horaire invalide
        OFFER_BOUNDS,   // offre hors bornes
        EXPIRED,        // expiré
        NOT_REGISTERED, // compte non inscrit
        SAME_WILAYA,    // même wilaya
        TOO_MANY,       // 429
        OTHER,
        TERMS_REQUIRED, // code serveur LD_TERMS_REQUIRED
        TERMS_OUTDATED, // code serveur LD_TERMS_OUTDATED
        ROLE_LIVREUR,   // code serveur ROLE_LIVREUR
        ROLE_EXPEDITEUR, // code serveur ROLE_EXPEDITEUR
    }

    companion object {
        /**
         * Same kind as from() gives for any negative status.
         */
        val NETWORK = LdError(Kind.NETWORK, -1, null, null)

        fun from(httpCode: Int, detail: String?, code: String? = null): LdError {
            val d = detail?.trim().orEmpty()
            // Reads the count from text such as "encore 2 essais", giving 2; null when absent.
            val tries = Regex("encore (\\d+) essai").find(d)?.groupValues?.get(1)?.toIntOrNull()
            fun has(vararg ws: String) = ws.any { d.contains(it, ignoreCase = true) }
            // Branches are tried in order and the first match wins, so lock and missing-code texts
            // must stay above the broader "incorrect" check, and server codes above all text
            // checks.
            val kind = when {
                httpCode < 0 -> Kind.NETWORK
                code == "LD_TERMS_REQUIRED" -> Kind.TERMS_REQUIRED
                code == "LD_TERMS_OUTDATED" -> Kind.TERMS_OUTDATED
                code == "ROLE_LIVREUR" -> Kind.ROLE_LIVREUR
                code == "ROLE_EXPEDITEUR" -> Kind.ROLE_EXPEDITEUR
                has("mettez à jour") -> Kind.UPDATE_APP
                has("pas encore ouvert") -> Kind.CLOSED
                has("Trop de codes faux") -> Kind.CODE_LOCKED
                has("Pas encore de code") -> Kind.CODE_MISSING
                has("incorrect", "Saisissez le code") -> Kind.WRONG_CODE
                has("CERTIFIÉS", "certifié") -> Kind.NOT_CERTIFIED
                has("livreurs validés", "comme expéditeur") -> Kind.NOT_COURIER
                has("voiture, fourgon", "véhicule ne convient") -> Kind.VEHICLE
                has("caution") -> Kind.DEPOSIT
                has("Prenez d'abord la photo") -> Kind.PHOTO_FIRST
                // These statuses count as a photo refusal only when no earlier text matched;
                // "Photo " includes its trailing space.
                httpCode == 413 || httpCode == 415 || has("Photo ") -> Kind.PHOTO_INVALID
                has("Terminez d'abord", "annoncez votre trajet", "vont ailleurs", "livrez-les d'abord") -> Kind.BUSY
                has("déjà pris", "déjà un livreur", "confiée à un autre", "autre course", "ne peut plus prendre") -> Kind.TAKEN
                has("Heure de départ", "L'arrivée", "Arrivée trop", "Départ dans", "date souhaitée", "heure de départ") -> Kind.TIME
                has("doit dépasser", "Offre trop haute") -> Kind.OFFER_BOUNDS
                has("expiré") -> Kind.EXPIRED
                has("compte inscrit") -> Kind.NOT_REGISTERED
                has("même wilaya") -> Kind.SAME_WILAYA
                // 429 is used only when no text rule matched.
                httpCode == 429 -> Kind.TOO_MANY
                else -> Kind.OTHER
            }
            // The remaining-tries count is kept only for a wrong code, even if other text mentions
            // it.
            val wrongCodeTries = if (kind == Kind.WRONG_CODE) tries else null
            // A blank or missing detail is stored as null.
            return LdError(kind, httpCode, d.ifBlank { null }, wrongCodeTries, code)
        }

        /** Analyse une réponse HTTP ratée : `detail` du corps, sinon celui du
         *  `ServerRefusal`, avec le code du `ServerRefusal`. */
        fun fromResponse(httpCode: Int, body: String?): LdError {
            val refusal = ServerRefusal.parse(httpCode, body)
            // The body's own detail wins over the refusal's; the code always comes from the
            // refusal.
            return from(httpCode, detailOf(body) ?: refusal.detail, refusal.code)
        }

        /** Extrait le `detail` utilisable du corps JSON, soit qu'il soit une
         *  chaîne, soit un tableau d'erreurs. */
        fun detailOf(body: String?): String? = try {
            // Only bodies that begin with an object are parsed; anything else, or malformed JSON,
            // yields null.
            if (body != null && body.trimStart().startsWith("{")) {
                when (val d = JSONObject(body).opt("detail")) {
                    is String -> d.ifBlank { null }
                    is JSONArray -> d.optJSONObject(0)?.optString("msg")?.ifBlank { null }
                    else -> null
                }
            } else null
        } catch (_: Exception) {
            null
        }
    }
}
