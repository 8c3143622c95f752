/*
 * Client for restaurant orders: listing restaurants and menus, quoting a delivery fee, and
 * placing, cancelling and reading orders. Each public method builds a request against the main
 * host, sends it through call, which runs the blocking execute on the IO dispatcher and yields the
 * raw body or a failure. The body is then turned into a model by parse, so unreadable JSON or a
 * missing required key becomes a failed Result. The private helpers str, num and objects tolerate
 * absent or null fields; only a few keys are required.
 */
package com.example.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Commandes restaurant : liste des restaurants et menus, devis de livraison, commande,
 * annulation et suivi. Une panne réseau échoue en [ApiOffline], un refus du serveur en
 * [ApiRefusal].
 */
object FoodOrdersApi {

    /**
     * A client of its own, built once from the shared guarded builder.
     */
    private val client = ApiHttp.builder().build()

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Read on every request rather than stored.
     */
    private val base: String get() = ApiHttp.host("https://www.courier.example")

    /** execute() bloque : chaque appel passe sur le dispatcher IO. */
    private suspend fun call(request: Request): Result<String> = withContext(Dispatchers.IO) {
        // Only an IOException is mapped to ApiOffline; any other exception leaves call as thrown.
        try {
            client.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // The body is read before the status check, so a refusal's code and body both
                // reach ServerRefusal.parse.
                if (resp.isSuccessful) Result.success(body)
                else Result.failure(ApiRefusal(ServerRefusal.parse(resp.code, body)))
            }
        } catch (e: IOException) {
            Result.failure(ApiOffline())
        }
    }

    /**
     * Query values go through addQueryParameter, which percent-encodes them, so a phone such as
     * "+213…" reaches the server intact.
     */
    private suspend fun get(path: String, query: Map<String, String> = emptyMap()): Result<String> {
        val url = "$base$path".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        return call(Request.Builder().url(url).build())
    }

    /**
     * The path is appended as is, with no encoding, and the body is sent as UTF-8 JSON.
     */
    private suspend fun post(path: String, body: JSONObject): Result<String> =
        call(Request.Builder().url("$base$path").post(body.toString().toRequestBody(jsonType)).build())

    /** Un JSON illisible devient un échec, pas un crash. */
    private inline fun <T> Result<String>.parse(block: (String) -> T): Result<T> =
        mapCatching { block(it) }

    /**
     * Absent key, JSON null, blank text and the literal "null" all give null; unlike textOrNull, a
     * kept value is not trimmed.
     */
    private fun JSONObject.str(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).takeIf { it.isNotBlank() && it != "null" }

    /**
     * optDouble gives NaN for text that is not a number, which is turned into null here.
     */
    private fun JSONObject.num(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }

    /**
     * A null array gives an empty list; entries that are not objects, or for which block returns
     * null, are skipped. An exception from block fails the whole parse.
     */
    private fun <T> JSONArray?.objects(block: (JSONObject) -> T?): List<T> =
        (0 until (this?.length() ?: 0)).mapNotNull { i -> this?.optJSONObject(i)?.let(block) }

    /**
     * resto_id is required: getString throws when it is missing, failing the whole restaurant
     * list.
     */
    private fun resto(o: JSONObject) = FoodResto(
        restoId = o.getString("resto_id"), name = o.optString("name"), address = o.optString("address"),
        bannerUrl = o.str("banner_url"), lat = o.num("lat"), lng = o.num("lng"),
    )

    /**
     * The id is read from id_produit, else from id, else 0.
     */
    private fun supItem(o: JSONObject) = FoodSupItem(
        idProduit = o.optInt("id_produit", o.optInt("id", 0)), designation = o.optString("designation"),
        prix = o.optDouble("prix", 0.0), description = o.str("description").orEmpty(), imageUrl = o.str("image_url"),
    )

    /**
     * id_produit is required here, unlike in supItem.
     */
    private fun menuItem(o: JSONObject): FoodMenuItem {
        // A missing price becomes 0.0, and prix_des falls back to this price.
        val prix = o.optDouble("prix", 0.0)
        return FoodMenuItem(
            idProduit = o.getInt("id_produit"), designation = o.optString("designation"),
            description = o.str("description").orEmpty(), famille = o.str("famille").orEmpty(),
            prix = prix, prixDes = o.num("prix_des") ?: prix, disponible = o.optBoolean("disponible", true),
            imageUrl = o.str("image_url"), enParts = o.optBoolean("en_parts", false), parts = o.optInt("parts", 0),
            methodePrix = o.optString("methode_prix"),
            parfums = o.optJSONArray("parfums").objects(::supItem),
            supplements = o.optJSONArray("supplements").objects(::supItem),
        )
    }

    /**
     * Each item line becomes a (designation, quantity) pair, with the quantity defaulting to 1.
     */
    private fun orderOf(o: JSONObject) = FoodOrderInfo(
        id = o.getLong("id"), restoId = o.optString("resto_id"), status = o.optString("status"),
        subtotal = o.optDouble("subtotal", 0.0), deliveryFee = o.optDouble("delivery_fee", 0.0),
        total = o.optDouble("total", 0.0), rejectReason = o.str("reject_reason"),
        deliveryStatus = o.str("delivery_status"), courierName = o.str("courier_name"),
        items = o.optJSONArray("items").objects { it.optString("designation") to it.optInt("quantite", 1) },
        restoName = o.str("resto_name"), createdAt = o.str("created_at"),
    )

    /** Chaque parfum part avec sa part "x/y" : x cases sur les y de la ligne. */
    private fun lineJson(l: FoodCartLine) = JSONObject()
        .put("id_produit", l.item.idProduit).put("quantite", l.quantite).put("note", l.note)
        .put("supplements", JSONArray(l.supplements.map { JSONObject().put("id_produit", it.idProduit) }))
        .put("parts", l.nParts)
        .put("parfums", JSONArray(l.parfums.groupingBy { it.idProduit }.eachCount().map { (id, n) ->
            JSONObject().put("id_produit", id).put("part", "$n/${l.nParts}")
        }))

    suspend fun restos(): Result<List<FoodResto>> =
        get("/api/food/restos").parse { JSONArray(it).objects(::resto) }

    /**
     * restoId is put in the path without encoding.
     */
    suspend fun menu(restoId: String): Result<RestoMenu> =
        get("/api/food/restos/$restoId/menu").parse { body ->
            val o = JSONObject(body)
            // Supplements arrive as labelled groups, each with its own item list.
            RestoMenu(
                items = o.optJSONArray("items").objects(::menuItem),
                supplements = o.optJSONArray("supplements").objects { g ->
                    FoodSupGroup(g.optString("label"), g.optJSONArray("items").objects(::supItem))
                },
            )
        }

    /**
     * Coordinates are sent as Kotlin's Double text, for example 36.75 becomes "36.75".
     */
    suspend fun quote(restoId: String, lat: Double, lng: Double): Result<FoodQuote> =
        get("/api/food/quote", mapOf("resto_id" to restoId, "lat" to "$lat", "lng" to "$lng")).parse { body ->
            val o = JSONObject(body)
            // delivery_fee is required: getDouble throws when it is absent, so the quote fails;
            // the other fields have defaults.
            FoodQuote(
                deliveryFee = o.getDouble("delivery_fee"), distanceKm = o.optDouble("distance_km", 0.0),
                cityMaxKm = o.num("city_max_km"), tooFar = o.optBoolean("too_far", false),
            )
        }

    /** [idempotencyKey] : la même commande renvoyée deux fois n'est créée qu'une fois. */
    suspend fun placeOrder(
        restoId: String, customerName: String, customerPhone: String,
        address: String, lat: Double, lng: Double,
        items: List<FoodCartLine>, idempotencyKey: String,
    ): Result<FoodOrderInfo> = post(
        "/api/food/orders",
        JSONObject().put("resto_id", restoId).put("customer_name", customerName)
            .put("customer_phone", customerPhone).put("address", address)
            .put("lat", lat).put("lng", lng).put("idempotency_key", idempotencyKey)
            .put("items", JSONArray(items.map { lineJson(it) })),
    ).parse { orderOf(JSONObject(it)) }

    /**
     * Any 2xx counts as done; the answer body is dropped.
     */
    suspend fun cancel(orderId: Long, phone: String): Result<Unit> =
        post("/api/food/orders/$orderId/cancel", JSONObject().put("customer_phone", phone)).map { }

    /**
     * The orders of this phone number, which is sent as a query parameter.
     */
    suspend fun myOrders(phone: String): Result<List<FoodOrderInfo>> =
        get("/api/food/orders", mapOf("phone" to phone)).parse { JSONArray(it).objects(::orderOf) }

    /**
     * The phone is sent along with the order id in the query.
     */
    suspend fun order(orderId: Long, phone: String): Result<FoodOrderInfo> =
        get("/api/food/orders/$orderId", mapOf("phone" to phone)).parse { orderOf(JSONObject(it)) }

    /** La même commande au format de l'historique local, pour la recommander. */
    suspend fun savedOrder(orderId: Long, phone: String): Result<SavedOrder?> =
        get("/api/food/orders/$orderId", mapOf("phone" to phone)).parse { FoodHistory.fromServer(JSONObject(it)) }
}
