/*
 * Ranking settings: period kind (WEEK or MONTH), prize list, minimum deliveries and on-time
 * percentage, and points for deliveries, on-time deliveries and cancellations.
 */
package com.example.data.model

data class RankRules(
    val period: String = WEEK,
    val prizes: List<Double> = emptyList(),
    val minDeliveries: Int = 10,
    val minOnTimePct: Int = 70,
    val ptsDelivery: Int = 10,
    val ptsOnTime: Int = 5,
    val ptsCancel: Int = 20,
) {
    companion object { const val WEEK = "WEEK"; const val MONTH = "MONTH" }
}
