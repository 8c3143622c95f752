package com.example.api

/**
 * Free seats are capacity minus taken: 20 and 5 leave 15.
 */
data class LdTrip(
    val id: Long,
    val fromWilaya: Wilaya?,
    val toWilaya: Wilaya?,
    val departureAtMs: Long,
    /** إجمالي مقاعد الرحلة. */
    val capacity: Int,
    /** المقاعد المأخوذة. */
    val taken: Int,
    /** حالة الرحلة كنص. */
    val status: String,
    val note: String?
)
