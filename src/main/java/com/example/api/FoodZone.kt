/*
 * Immutable zone record; data class equality compares id, name and price.
 */
package com.example.api

data class FoodZone(
    val id: Long,
    val name: String,
    val price: Double
)
