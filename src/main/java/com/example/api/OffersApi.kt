package com.example.api

import org.json.JSONArray

/** Price offers made by the courier. */
object OffersApi {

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
)
