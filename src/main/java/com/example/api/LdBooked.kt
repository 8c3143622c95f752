package com.example.api

/** Booked wire shape: id + status + price. */
data class LdBooked(
    val id: Long,
    val status: String,
    val price: Double,
    val referencePrice: Double?,
    val minPrice: Double?,
    val maxPrice: Double?,
    val codes: LdCodes,
    val info: LdInfo?,
    val trackLink: TrackLinkField? = null,
)
