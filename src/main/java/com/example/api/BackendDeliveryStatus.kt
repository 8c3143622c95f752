package com.example.api

/** One `GET /api/delivery/{sid}/status` answer, as [parseBackendStatus] reads it. */
data class BackendDeliveryStatus(
    /** `PENDING`, `ASSIGNED`, `IN_TRANSIT`, `DELIVERED` or `CANCELLED`. */
    val status: String,
    val assignedCourier: String?,
    val courierLat: Double?,
    val courierLng: Double?,
    val courierRating: Double?,
    val price: Double?,
    val etaMinutes: Int?,
    /** Pickup time, epoch ms; 0 = not picked up. */
    val pickedUpAtMs: Long,
    val deliveryMinutes: Int?,
    /** `on_time` or `late`. */
    val timing: String?,
    val courierIsYou: Boolean?,
    val recipientName: String?,
    val recipientPhone: String?,
    val deleted: Boolean,
    val commission: CourierCommission?,
    val trackLink: TrackLinkField?,
    val extras: DeliveryExtras,
)
