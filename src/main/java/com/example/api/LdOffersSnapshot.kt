/*
 * Data class pairing one delivery's price settings, several of them nullable, with its offers;
 * equality compares the offers list element by element.
 */
package com.example.api

data class LdOffersSnapshot(
    val deliveryId: Long,
    val status: String,
    val price: Double,
    val referencePrice: Double?,
    val senderPrice: Double?,
    val minPrice: Double?,
    val maxPrice: Double?,
    val priceStep: Int,
    val offerTtlMin: Int,
    val createdAtMs: Long,
    val offers: List<LdOffer>
)
