/*
 * Bundles a courier's history jobs with optional totals for today, week and month, each null by
 * default.
 */
package com.example.api

data class CourierHistoryAnswer(
    val jobs: List<CourierHistoryJob>,
    val today: CourierPeriodTotals? = null,
    val week: CourierPeriodTotals? = null,
    val month: CourierPeriodTotals? = null
)
