/*
 * Immutable value holder for one order record, with no logic or validation.
 */
package com.example.api

import kotlin.Pair

/**
 * Total is stored as given, not computed from subtotal and fee.
 */
data class FoodOrderInfo(
    val id: Long, val restoId: String, val status: String,
    val subtotal: Double, val deliveryFee: Double, val total: Double,
    val rejectReason: String?, val deliveryStatus: String?,
    val courierName: String?, val items: List<Pair<String, Int>>,
    val restoName: String? = null, val createdAt: String? = null
)
