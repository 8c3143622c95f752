package com.example.api

// ── Booking input ─

data class LdBookingInput(
    val route: LdRoute,
    val parcel: LdParcel,
    val senderName: String, val senderPhone: String,
    val recipientName: String, val recipientPhone: String,
    val pickupAddress: String, val dropoffAddress: String,
    val declaredValue: Double, val price: Double,
    val termsAck: LdTermsAck? = null,
    val clientRef: String? = null,
)
