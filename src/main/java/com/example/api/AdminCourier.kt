package com.example.api

/** One courier account as the admin list returns it. */
data class AdminCourier(
    val id: Long,
    val fullName: String,
    val phone: String,
    val vehicleType: String,
    val status: String,
    val backgroundChecked: Boolean,
)
