package com.example.api

/**
 * Quote de frais de livraison restaurant : frais, distance, et le plafond
 * urbain [cityMaxKm] avec [tooFar] quand la distance le dépasse.
 */
data class FoodQuote(
    val deliveryFee: Double,
    val distanceKm: Double,
    val cityMaxKm: Double? = null,
    val tooFar: Boolean = false,
)
