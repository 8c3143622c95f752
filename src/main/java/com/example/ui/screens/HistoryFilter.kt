/*
 * Lists the three history filters, each with a key and a label key.
 */
package com.example.ui.screens

enum class HistoryFilter(val key: String, val labelKey: String) {
    ALL("all", "history_filter_all"),
    DELIVERED("delivered", "history_filter_delivered"),
    CANCELLED("cancelled", "history_filter_cancelled")
}
