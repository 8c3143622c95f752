package com.example.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Price offers on a city delivery in `OFFERS` pricing mode: the courier
 * proposes a price (counter-offer), the sender sees the offers, chooses one
 * or raises the price. Paths as [RoleGuard] gates them.
 */
object OffersApi {

    /** The courier's counter-offer on a job; the server's `my_offer` object comes back. */
    suspend fun make(deliveryId: Long, courierName: String, courierPhone: String, amount: Double): Result<MyOffer> = runCatching {
        val body = JSONObject().put("courier_name", courierName).put("courier_phone", courierPhone).put("amount", amount)
        val a = ApiCalls.post("/api/deliveries/$deliveryId/offers", body)
        if (!a.ok) throw a.refusal()
        parseMyOffer(JSONObject(a.body)) ?: throw a.refusal()
    }

    /** The offers couriers made on the sender's delivery. */
    suspend fun snapshot(deliveryId: Long, senderPhone: String): Result<OffersSnapshot> = runCatching {
        val a = ApiCalls.get("/api/deliveries/$deliveryId/offers?sender_phone=" + ApiCalls.enc(senderPhone))
        if (!a.ok) throw a.refusal()
        OffersSnapshot.parse(JSONObject(a.body))
    }

    /** The sender takes one courier's offer. */
    suspend fun choose(deliveryId: Long, offerId: Long, senderPhone: String): Result<Unit> = runCatching {
        val a = ApiCalls.post("/api/deliveries/$deliveryId/offers/$offerId/choose", JSONObject().put("sender_phone", senderPhone))
        if (!a.ok) throw a.refusal()
    }

    /** The sender raises the offered price. */
    suspend fun raise(deliveryId: Long, senderPhone: String, price: Double): Result<Unit> = runCatching {
        val a = ApiCalls.post("/api/deliveries/$deliveryId/price", JSONObject().put("sender_phone", senderPhone).put("price", price))
        if (!a.ok) throw a.refusal()
    }

    /**
     * The courier's offers with their jobs (`status` e.g. `PENDING`, `CHOSEN`,
     * `EXPIRED`): the server lists the jobs the courier made an offer on, each
     * with its `my_offer`.
     */
    suspend fun mine(phone: String, longDistance: Boolean = false): Result<List<MyOfferWithJob>> = runCatching {
        val a = ApiCalls.get("/api/offers/mine?courier_phone=" + ApiCalls.enc(phone) + if (longDistance) "&long_distance=true" else "")
        if (!a.ok) throw a.refusal()
        LdParse.jobs(JSONArray(a.body)).mapNotNull { job -> job.myOffer?.let { MyOfferWithJob(it, job) } }
    }
}

/** The offers on a sender's delivery, as the sender's offers panel shows them. */
data class OffersSnapshot(
    val price: Double,
    val referencePrice: Double? = null,
    val maxPrice: Double? = null,
    val priceStep: Double = 50.0,
    val raiseAfterMin: Int = 10,
    val offers: List<SenderOffer> = emptyList(),
) {
    companion object {
        internal fun parse(o: JSONObject): OffersSnapshot {
            val arr = o.optJSONArray("offers") ?: JSONArray()
            return OffersSnapshot(
                price = o.numOrNull("price") ?: 0.0,
                referencePrice = o.numOrNull("reference_price"),
                maxPrice = o.numOrNull("max_price"),
                priceStep = o.numOrNull("price_step")?.takeIf { it > 0 } ?: 50.0,
                raiseAfterMin = o.optInt("raise_after_min", 10),
                // An offer without a positive id is skipped.
                offers = (0 until arr.length()).mapNotNull { i ->
                    val off = arr.optJSONObject(i) ?: return@mapNotNull null
                    val id = off.optLong("id").takeIf { it > 0 } ?: return@mapNotNull null
                    SenderOffer(
                        id = id,
                        courierName = off.optString("courier_name"),
                        vehicleType = off.textOrNull("vehicle_type"),
                        amount = off.optDouble("amount", 0.0),
                        expiresInS = off.optInt("expires_in_s", 0),
                        rating = off.numOrNull("rating"),
                        certified = off.optBoolean("certified", false),
                        deliveriesDone = off.optInt("deliveries_done", 0),
                        kmToPickup = off.numOrNull("km_to_pickup"),
                    )
                },
            )
        }
    }
}
