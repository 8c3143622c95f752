package com.example.api

import com.example.ui.components.Translations
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

/** Garde de rôle côté client : une requête réservée à l'autre rôle que celui verrouillé
 *  ne part pas, et reçoit à la place une réponse de refus locale dans la langue courante. */
object RoleGuard {

    const val SENDER = "SENDER"
    const val COURIER = "COURIER"

    /** Le rôle verrouillé. null = aucun rôle appris, rien n'est bloqué. */
    @Volatile var lockedRole: String? = null

    /** Langue du dialogue de refus — fr par défaut. */
    @Volatile var lang: String = "fr"

    /**
     * A courier lock blocks sender actions, and a sender lock blocks courier actions.
     */
    val blocksSenderActions get() = lockedRole == COURIER
    val blocksCourierActions get() = lockedRole == SENDER

    /** Le refus servi quand un livreur touche une porte expéditeur — pas de requête sortie. */
    fun senderRefusal() = ServerRefusal(
        httpCode = 403,
        detail = Translations.get("fx_role_livreur", lang),
        code = "ROLE_LIVREUR",
        local = true
    )

    /** Le refus servi quand un expéditeur touche une porte livreur — pas de requête sortie. */
    fun courierRefusal() = ServerRefusal(
        httpCode = 409,
        detail = Translations.get("fx_role_expediteur", lang),
        code = "ROLE_EXPEDITEUR",
        local = true
    )

    /** Étapes de course côté livreur : accepter, transit, complete, withdraw, refus de
     *  paiement, retour rendu, position. */
    private val DELIVERY_STEP =
        Regex("^/api/deliveries/\\d+/(accept|transit|complete|withdraw|refus-paiement|retour-rendu|location)$")

    /** Proposition de prix côté livreur. */
    private val DELIVERY_OFFER_MAKE = Regex("^/api/deliveries/\\d+/offers$")

    /** Étapes de course côté expéditeur : fixer le prix, choisir une offre. */
    private val DELIVERY_SENDER_STEP = Regex("^/api/deliveries/\\d+/(price|offers/\\d+/choose)$")

    /** Commande restaurant côté expéditeur : passer une commande ou l'annuler. */
    private val FOOD_ORDER_ACTION = Regex("^/api/food/orders(/\\d+/cancel)?$")

    /** Le rôle qu'exige un acte (méthode + chemin), ou null si l'acte n'est réservé à aucun rôle. */
    fun roleOf(method: String, path: String): String? {
        // The method is matched case-insensitively; the path is compared exactly as given.
        val m = method.uppercase()
        // The only gated GET; it is checked before the POST filter, which would otherwise return
        // null for it.
        if (m == "GET" && path == "/api/food/quote") return SENDER
        if (m != "POST") return null
        // First match wins. Sender and courier patterns do not overlap, so their order does not
        // change the result.
        return when {
            path == "/api/deliveries" -> SENDER
            DELIVERY_SENDER_STEP.matches(path) -> SENDER
            FOOD_ORDER_ACTION.matches(path) -> SENDER
            path == "/api/long-distance/quote" -> SENDER
            path == "/api/long-distance/bookings" -> SENDER
            path.startsWith("/api/long-distance/bookings/") -> SENDER
            DELIVERY_STEP.matches(path) -> COURIER
            DELIVERY_OFFER_MAKE.matches(path) -> COURIER
            path.startsWith("/api/long-distance/jobs/") -> COURIER
            path.startsWith("/api/long-distance/trips") -> COURIER
            else -> null
        }
    }

    /** La réponse locale à servir pour une requête qui viole le rôle, ou null si elle passe. */
    internal fun blockedResponse(request: Request): Response? {
        // encodedPath leaves out the query string and stays percent-encoded, so the patterns match
        // the raw path.
        val required = roleOf(request.method, request.url.encodedPath) ?: return null
        val refusal = when {
            // With lockedRole null neither flag is true, so every request passes.
            required == SENDER && blocksSenderActions -> senderRefusal()
            required == COURIER && blocksCourierActions -> courierRefusal()
            else -> return null
        }
        // The body carries the same detail and code as the ServerRefusal, plus local=true.
        val body = JSONObject()
            .put("detail", refusal.detail)
            .put("code", refusal.code)
            .put("local", true)
            .toString()
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(refusal.httpCode)
            .message(if (refusal.httpCode == 403) "Forbidden" else "Conflict")
            .body(body.toResponseBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
    }
}
