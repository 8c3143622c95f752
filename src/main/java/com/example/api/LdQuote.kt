/*
 * Holds one trip quote as plain values: the endpoints, road distance, a reference price with lower
 * and upper bounds, offer steps and a millisecond time window.
 */
package com.example.api

/**
 * Being a data class, two quotes with equal fields compare equal; the wilayas and communes may be
 * null.
 */
data class LdQuote(
    val longDistance: Boolean,
    val fromWilaya: Wilaya?,
    val toWilaya: Wilaya?,
    val fromCommune: String?,
    val toCommune: String?,
    val roadKm: Double,
    val sizeClass: String,
    val referencePrice: Double,
    val minPrice: Double,
    val maxPrice: Double,
    val offerSteps: List<Int>,
    val offerTtlMin: Int,
    val codCap: Double,
    val codAboveCap: Boolean,
    val windowStartMs: Long,
    val windowEndMs: Long,
    val announcedTrips: Int,
)
