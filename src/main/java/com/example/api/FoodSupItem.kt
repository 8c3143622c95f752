/*
 * Immutable single item record.
 */
package com.example.api

/**
 * Only description and imageUrl may be omitted at construction.
 */
data class FoodSupItem(
    val idProduit: Int, val designation: String,
    val prix: Double, val description: String = "", val imageUrl: String? = null
)
