/*
 * Holds one row of courier history: its time, status, route and price. The optional money and
 * long-distance fields default to null or false.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

data class CourierHistoryEntry(
    val id: Long,
    val timeMs: Long,
    val status: String,
    val route: String,
    val price: Double,
    val commission: Double? = null,
    val commissionLabel: String? = null,
    val net: Double? = null,
    val codAmount: Double? = null,
    val longDistance: Boolean = false,
    // Label and colour shown for long-distance jobs
    val ldOutcome: Pair<String, Color>? = null,
    val dashWithoutCommission: Boolean = false
)
