/*
 * Immutable driver record combining work status, rating, today's earnings and wallet balance with
 * optional identity details; onboarding and background-check flags default to true.
 */
package com.example.data.model

data class DriverProfile(
    val id: Long,
    val name: String,
    val phone: String,
    val vehicleType: String,
    val status: String,
    val rating: Float,
    val earningsToday: Double,
    val walletBalance: Double,
    val onboarded: Boolean = true,
    val backgroundChecked: Boolean = true,
    val idPhotoBase64: String? = null, // Base64-encoded ID photo
    val idNumber: String? = null,
    val dateOfBirth: String? = null
)
