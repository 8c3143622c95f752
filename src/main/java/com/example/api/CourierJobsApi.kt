package com.example.api

import com.example.data.model.CancelQuote
import com.example.data.model.ParcelType
import com.example.data.model.Strikes
import com.example.data.model.VehicleType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The courier's side of a city delivery: the job board, the job steps
 * (accept, pick up, deliver, give back, cancel, position), ratings and the
 * account's verification status. Step paths are the ones [RoleGuard] gates.
 */
object CourierJobsApi {

    /** Why the last [accept] was refused (the server's `detail`), or null. */
    @Volatile
    var lastRefusal: String? = null
        private set

    /** ISO-8601 server time → epoch ms; 0 when absent or unreadable. */
    fun parseIsoMillis(raw: String): Long = ServerTime.parseMillis(raw) ?: 0L

    /** Open jobs for the board; with [longDistance] the long-distance legs come too. */
    suspend fun fetchPending(
        courierPhone: String? = null,
        longDistance: Boolean = false,
        lat: Double? = null,
        lng: Double? = null,
        vehicle: String? = null,
    ): Result<List<NetworkJob>> = runCatching {
        val query = buildList {
            courierPhone?.takeIf { it.isNotBlank() }?.let { add("courier_phone=" + ApiCalls.enc(it)) }
            if (longDistance) add("long_distance=true")
            lat?.let { add("lat=$it") }
            lng?.let { add("lng=$it") }
            vehicle?.let { add("vehicle=" + ApiCalls.enc(it)) }
        }.joinToString("&")
        val a = ApiCalls.get("/api/deliveries/pending" + if (query.isEmpty()) "" else "?$query")
        if (!a.ok) throw a.refusal()
        LdParse.jobs(JSONArray(a.body))
    }

    /**
     * Success(true) when the job is now this courier's; Success(false) when
     * the server refused it (reason in [lastRefusal]).
     */
    suspend fun accept(id: Long, courierName: String, courierPhone: String): Result<Boolean> = runCatching {
        val body = JSONObject().put("courier_name", courierName).put("courier_phone", courierPhone)
        val a = ApiCalls.post("/api/deliveries/$id/accept", body)
        when {
            a.ok -> {
                lastRefusal = null
                StepCommissions.record(id, a.body)
                true
            }
            a.code in 400..499 -> {
                lastRefusal = ServerRefusal.parse(a.code, a.body).detail
                false
            }
            else -> throw a.refusal()
        }
    }

    /** Parcel picked up. */
    suspend fun transit(id: Long): Result<Unit> = step(id, "transit")

    /** Parcel delivered. */
    suspend fun complete(id: Long): Result<Unit> = step(id, "complete")

    /** The courier gives the job back to the board. */
    suspend fun withdraw(id: Long): Result<Unit> = step(id, "withdraw")

    /** The delivery is cancelled (either side). */
    suspend fun cancel(id: Long): Result<Unit> = step(id, "cancel")

    /** What cancelling the delivery now would cost: allowed or not, fee, end of the free window, strikes. */
    suspend fun cancelQuote(id: Long): Result<CancelQuote> = runCatching {
        val a = ApiCalls.get("/api/deliveries/$id/cancel-quote")
        if (!a.ok) throw a.refusal()
        val o = JSONObject(a.body)
        CancelQuote(
            allowed = o.optBoolean("allowed", true),
            fee = o.numOrNull("fee") ?: 0.0,
            freeUntilMs = o.textOrNull("free_until")?.let(::parseIsoMillis) ?: 0L,
            counts = o.optBoolean("counts", false),
            strikes = parseStrikes(o.optJSONObject("strikes")),
        )
    }

    /** The courier's position on a job under way. */
    suspend fun reportLocation(id: Long, lat: Double, lng: Double): Result<Unit> =
        step(id, "location", JSONObject().put("lat", lat).put("lng", lng))

    /** The sender rates the courier of a delivery. */
    suspend fun rateCourier(id: Long, rating: Int): Result<Unit> =
        step(id, "rate-courier", JSONObject().put("rating", rating))

    /** The courier rates the sender of a delivery. */
    suspend fun rateSender(id: Long, stars: Int): Result<Unit> =
        step(id, "rate-sender", JSONObject().put("rating", stars))

    private suspend fun step(id: Long, action: String, body: JSONObject = JSONObject()): Result<Unit> = runCatching {
        val a = ApiCalls.post("/api/deliveries/$id/$action", body)
        if (!a.ok) throw a.refusal()
        StepCommissions.record(id, a.body)
    }

    /** The job kinds the courier wants to see (csv), or null for all. */
    suspend fun setTypePrefs(phone: String, csv: String?): Result<Unit> = runCatching {
        val a = ApiCalls.post(
            "/api/couriers/type-prefs",
            JSONObject().put("phone", phone).put("type_prefs", csv ?: JSONObject.NULL),
        )
        if (!a.ok) throw a.refusal()
    }

    /** The account's review status; `NOT_FOUND` when the server does not know the phone. */
    suspend fun verificationStatus(phone: String): Result<VerifyInfo> = runCatching {
        val a = ApiCalls.get("/api/couriers/status?phone=" + ApiCalls.enc(phone))
        if (!a.ok) throw a.refusal()
        VerifyInfo.parse(JSONObject(a.body))
    }

    /** The courier's past jobs and period totals. */
    suspend fun history(phone: String): Result<CourierHistoryAnswer> = runCatching {
        val a = ApiCalls.get("/api/couriers/history?phone=" + ApiCalls.enc(phone))
        if (!a.ok) throw a.refusal()
        CourierHistoryParse.answer(a.body)
    }

    /** Account state as the server sees it (couriers and senders alike). */
    data class VerifyInfo(
        /** `NOT_FOUND`, `PENDING_REVIEW`, `APPROVED`, `REJECTED`, … */
        val status: String,
        val verified: Boolean = false,
        val senderBadge: String? = null,
        val balanceDue: Double = 0.0,
        val strikes: Strikes? = null,
        val lateReferral: Boolean = false,
        val referralLateUntilMs: Long? = null,
        val credit: Double = 0.0,
        val referralCode: String? = null,
        val invited: Int = 0,
        val typePrefs: String? = null,
        val pushPaused: Boolean = false,
    ) {
        /** A referrer may still be named afterwards, until [referralLateUntilMs] if set. */
        fun offersLateReferral(nowMs: Long): Boolean =
            lateReferral && (referralLateUntilMs == null || referralLateUntilMs > nowMs)

        companion object {
            internal fun parse(o: JSONObject): VerifyInfo = VerifyInfo(
                status = o.textOrNull("status") ?: "NOT_FOUND",
                verified = o.optBoolean("verified", false),
                senderBadge = o.textOrNull("sender_badge"),
                balanceDue = o.numOrNull("balance_due") ?: 0.0,
                strikes = parseStrikes(o.optJSONObject("strikes")),
                lateReferral = o.optBoolean("offers_late_referral", false),
                referralLateUntilMs = o.textOrNull("referral_late_until")?.let(::parseIsoMillis)?.takeIf { it > 0L },
                credit = o.numOrNull("credit") ?: 0.0,
                referralCode = o.textOrNull("referral_code"),
                invited = o.optInt("invited", 0),
                typePrefs = o.textOrNull("type_prefs"),
                pushPaused = o.optBoolean("push_paused", false),
            )
        }
    }
}

internal fun parseMyOffer(o: JSONObject?): MyOffer? {
    if (o == null) return null
    // Without a positive id there is no offer.
    val id = o.optLong("id").takeIf { it > 0L } ?: return null
    val amount = o.optDouble("amount", 0.0)
    // When the commission carries no price, it falls back to the offer amount.
    return MyOffer(
        id = id,
        amount = amount,
        status = o.optString("status", "PENDING"),
        expiresInS = o.optInt("expires_in_s", 0),
        commission = parseCourierCommission(o)?.let { it.copy(price = it.price ?: amount) },
    )
}

internal fun parseStrikes(o: JSONObject?): Strikes? {
    if (o == null) return null
    // optString gives "" for an absent key and "null" for JSON null. Both mean not blocked, stored
    // as 0L.
    val blockedUntil = o.optString("blocked_until")
        .takeIf { it.isNotBlank() && it != "null" }
    return Strikes(
        count = o.optInt("count", 0),
        limit = o.optInt("limit", 0),
        periodDays = o.optInt("period_days", 0),
        blockHours = o.optInt("block_hours", 0),
        blockedUntilMs = blockedUntil?.let(CourierJobsApi::parseIsoMillis) ?: 0L,
    )
}

// clé absente ou null JSON → null
private fun optDoubleOrNull(o: JSONObject, key: String): Double? =
    if (o.isNull(key)) null else o.optDouble(key)

/**
 * Only "id" is required and throws if missing. Every other field falls back to a default.
 */
@Throws(JSONException::class)
internal fun parseNetworkJob(o: JSONObject): NetworkJob = NetworkJob(
    id = o.getLong("id"),
    senderName = o.optString("sender_name"),
    // Noms réels du serveur : recipient_name / recipient_phone.
    recipientName = o.optString("recipient_name")
        .takeIf { it.isNotBlank() && it != "null" }
        .orEmpty(),
    recipientPhone = o.optString("recipient_phone")
        .takeIf { it.isNotBlank() && it != "null" }
        .orEmpty(),
    pickup = o.optString("pickup_address"),
    dropoff = o.optString("dropoff_address"),
    parcelType = o.optString("parcel_type"),
    price = o.optDouble("price", 0.0),
    senderRating = optDoubleOrNull(o, "sender_rating"),
    senderBadge = if (o.isNull("sender_badge")) null else o.optString("sender_badge"),
    createdAtMs = CourierJobsApi.parseIsoMillis(o.optString("created_at")),
    pickupLat = optDoubleOrNull(o, "pickup_lat"),
    pickupLng = optDoubleOrNull(o, "pickup_lng"),
    dropoffLat = optDoubleOrNull(o, "dropoff_lat"),
    dropoffLng = optDoubleOrNull(o, "dropoff_lng"),
    codAmount = optDoubleOrNull(o, "cod_amount"),
    reference = o.optString("reference").takeIf { it.isNotBlank() && it != "null" },
    pricingMode = o.optString("pricing_mode").ifBlank { "FIXED" },
    offerMax = optDoubleOrNull(o, "offer_max"),
    offerSteps = o.optJSONArray("offer_steps")?.let { a -> (0 until a.length()).map { a.optInt(it) }.filter { it > 0 } }
        ?: emptyList(),
    myOffer = parseMyOffer(o.optJSONObject("my_offer")),
    longDistance = LdParse.info(o.optJSONObject("long_distance")),
    kmToPickup = optDoubleOrNull(o, "km_to_pickup"),
    status = o.optString("status").takeIf { it.isNotBlank() && it != "null" } ?: "PENDING",
    feedTripId = if (o.has("trip_id") && !o.isNull("trip_id")) o.optLong("trip_id") else null,
    commission = parseCourierCommission(o),
    extras = DeliveryExtras.parse(o),
)

/**
 * Valeur destinataire nettoyée : null, vide, blanche ou "null" → null.
 */
internal fun cleanRecipient(value: String?): String? =
    value.takeUnless { it.isNullOrBlank() || it == "null" }

/**
 * Recipient details are taken only from the accepted copy of the same job. Blank or "null" values
 * never overwrite existing ones.
 */
internal fun NetworkJob.withRecipientFrom(accepted: NetworkJob?): NetworkJob {
    if (accepted == null || accepted.id != id) return this
    return copy(
        recipientName = cleanRecipient(accepted.recipientName) ?: recipientName,
        recipientPhone = cleanRecipient(accepted.recipientPhone) ?: recipientPhone,
    )
}

/**
 * Nom du destinataire affichable, ou null s'il est absent.
 */
internal val NetworkJob.recipientShown: String?
    get() = cleanRecipient(recipientName)

// Course Vento : référence commençant par "VENTO" (casse ignorée).
internal fun NetworkJob.isVento(): Boolean =
    (reference?.trim()?.startsWith("VENTO", ignoreCase = true) == true)

/**
 * A Vento reference overrides the parcel type and allows scooter through car.
 */
val NetworkJob.minVehicle: VehicleType
    get() = if (isVento()) VehicleType.SCOOTER else ParcelType.fromId(parcelType).minVehicle
val NetworkJob.maxVehicle: VehicleType
    get() = if (isVento()) VehicleType.CAR else ParcelType.fromId(parcelType).maxVehicle
/**
 * The range is inclusive on capacity, so both the minimum and maximum vehicles qualify.
 */
fun NetworkJob.canBeCarriedBy(vehicle: VehicleType): Boolean =
    vehicle.capacity in minVehicle.capacity..maxVehicle.capacity
