/*
 * Data class for one courier's offer, with equals, hashCode and copy generated from all thirteen
 * constructor properties.
 */
package com.example.api

data class LdOffer(
    val id: Long,
    val courierName: String,
    val vehicleType: String?,
    val amount: Double,
    val expiresInS: Int,
    val departureAtMs: Long,
    val arrivalAtMs: Long,
    val inWindow: Boolean,
    val rating: Double?,
    val certified: Boolean,
    val deliveriesDone: Int,
    val kmToPickup: Double?,
    val hasTrip: Boolean
)
