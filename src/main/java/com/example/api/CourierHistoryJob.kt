/*
 * Holds one courier job record and derives from its stored fields the timestamp to show and
 * whether the job is finished.
 */
package com.example.api

/**
 * Timestamps default to 0, which timeMs treats as unset; for example, deliveredAtMs 0 and
 * assignedAtMs 500 give timeMs 500.
 */
data class CourierHistoryJob(
    val id: Long,
    val createdAtMs: Long = 0,
    val assignedAtMs: Long = 0,
    val deliveredAtMs: Long = 0,
    val status: String,
    val parcelType: String = "",
    val pickup: String = "",
    val dropoff: String = "",
    val price: Double = 0.0,
    val commission: Double? = null,
    val commissionFinal: Boolean = true,
    val commissionLabel: String? = null,
    val net: Double? = null,
    val codAmount: Double? = null,
    val longDistance: LdInfo? = null,
    val returned: Boolean = false
) {
    // Latest known timestamp: delivered, then assigned, then created.
    val timeMs: Long get() = deliveredAtMs.takeIf { it > 0 } ?: assignedAtMs.takeIf { it > 0 } ?: createdAtMs
    /**
     * True for DELIVERED, CANCELLED or RETURNED status, or whenever the returned flag is set,
     * whatever the status is.
     */
    val isFinished: Boolean
        get() = status == "DELIVERED" || status == "CANCELLED" || status == "RETURNED" || returned
}
