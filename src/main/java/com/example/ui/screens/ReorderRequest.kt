/*
 * Immutable pair of an order id and a restoId, compared by value.
 */
package com.example.ui.screens

data class ReorderRequest(val orderId: Long, val restoId: String)
