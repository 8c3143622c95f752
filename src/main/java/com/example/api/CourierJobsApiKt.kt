@file:JvmName("CourierJobsApiKt")

package com.example.api

import com.example.data.model.ParcelType
import com.example.data.model.Strikes
import com.example.data.model.VehicleType
import org.json.JSONException
import org.json.JSONObject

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
    val bu = o.optString("blocked_until")
        .takeIf { it.isNotBlank() && it != "null" }
    return Strikes(
        count = o.optInt("count", 0),
        limit = o.optInt("limit", 0),
        periodDays = o.optInt("period_days", 0),
        blockHours = o.optInt("block_hours", 0),
        blockedUntilMs = bu?.let(CourierJobsApi::parseIsoMillis) ?: 0L,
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
