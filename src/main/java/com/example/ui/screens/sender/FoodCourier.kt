/*
 * Courier details plus a restaurant phone; every field is nullable, so any may be absent.
 */
package com.example.ui.screens.sender

data class FoodCourier(
    val name: String?,
    val phone: String?,
    val vehicle: String?,
    val rating: Double?,
    val restoPhone: String?
)
