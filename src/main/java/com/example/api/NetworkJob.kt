package com.example.api

/**
 * One job of the courier board, as [parseNetworkJob] reads it from the
 * server (`created_at` is kept as epoch ms; 0 = unknown).
 */
data class NetworkJob(
    val id: Long,
    val senderName: String = "",
    val recipientName: String = "",
    val recipientPhone: String = "",
    val pickup: String = "",
    val dropoff: String = "",
    val parcelType: String = "",
    val price: Double = 0.0,
    val senderRating: Double? = null,
    val senderBadge: String? = null,
    val createdAtMs: Long = 0L,
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val codAmount: Double? = null,
    val reference: String? = null,
    /** `FIXED` or `OFFERS`. */
    val pricingMode: String = "FIXED",
    val offerMax: Double? = null,
    val offerSteps: List<Int> = emptyList(),
    val myOffer: MyOffer? = null,
    val longDistance: LdInfo? = null,
    val kmToPickup: Double? = null,
    val status: String = "PENDING",
    /** The announced trip this job was offered through, if any. */
    val feedTripId: Long? = null,
    val commission: CourierCommission? = null,
    val extras: DeliveryExtras = DeliveryExtras(),
) {
    /** The sender takes price offers for this job. */
    val negotiable: Boolean get() = pricingMode == "OFFERS"

    val isLongDistance: Boolean get() = longDistance != null
}
