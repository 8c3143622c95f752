/*
 * Courier sign-up record: phone, name and vehicle type required, rest optional.
 */
package com.example.ui.screens

data class CourierRegistration(
    val phone: String,
    val fullName: String,
    val vehicleType: String,
    val idNumber: String? = null,
    val dateOfBirth: String? = null,
    val idPhotoBase64: String? = null
)
