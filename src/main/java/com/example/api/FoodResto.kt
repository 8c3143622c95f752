/*
 * Immutable restaurant record.
 */
package com.example.api

/**
 * Banner URL and coordinates default to null.
 */
data class FoodResto(
    val restoId: String, val name: String, val address: String,
    val bannerUrl: String? = null, val lat: Double? = null, val lng: Double? = null
)
