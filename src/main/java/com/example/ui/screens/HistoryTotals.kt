package com.example.ui.screens

/**
 * Aggregates over history entries; commission and net are optional.
 */
data class HistoryTotals(
    val count: Int,
    val earned: Double,
    val commission: Double? = null,
    val net: Double? = null
)
