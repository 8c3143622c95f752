/*
 * Data class describing a parcel, where fragile defaults to false when omitted.
 */
package com.example.api

data class LdParcel(
    val parcelType: String,
    val weightKg: Double?,
    val desiredDate: String?,
    val codAmount: Double?,
    val fragile: Boolean = false
)
