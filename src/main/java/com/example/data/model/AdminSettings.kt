/*
 * Holds one immutable record of pricing rates, weight-band multipliers, service radius, brand
 * colors and an admin PIN; every field has a default, so a no-argument instance is complete.
 */
package com.example.data.model

data class AdminSettings(
    val id: Int = 1,
    val basePrice: Double = 150.0,
    val pricePerKm: Double = 50.0,
    val includedKm: Double = 0.0,
    val areaRadiusKm: Double = 15.0,
    val multiplierUnder1kg: Double = 1.0,
    val multiplier1to5kg: Double = 1.2,
    val multiplier5to10kg: Double = 1.5,
    val multiplierOver10kg: Double = 2.0,
    val brandName: String = "Parcelio by Example Works",
    val primaryColorHex: String = "#6750A4",
    val secondaryColorHex: String = "#21005D",
    val adminPin: String = "1234"
)
