package com.example.api

/** Booking status shape. */
data class LdBookingStatus(
    val status: String,
    val assignedCourier: String?,
    val courierLat: Double?,
    val courierLng: Double?,
    val courierRating: Double?,
    val price: Double?,
    val info: LdInfo?,
    val trackLink: TrackLinkField? = null,
)
