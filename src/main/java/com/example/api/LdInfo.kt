package com.example.api

/**
 * Route, parcel and handover facts of one LD shipment.
 */
data class LdInfo(
    val fromWilaya: Wilaya? = null,
    val toWilaya: Wilaya? = null,
    val fromCommune: String? = null,
    val toCommune: String? = null,
    val roadKm: Double? = null,
    // Parcel facts: size class, weight and declared value.
    val sizeClass: String? = null,
    val weightKg: Double? = null,
    val declaredValue: Double = 0.0,
    val desiredDate: String? = null,
    // Capture window (epoch ms; zero = no bound).
    val windowStartMs: Long = 0L,
    val windowEndMs: Long = 0L,
    // Carrier handover + delivered (epoch ms).
    val departureAtMs: Long = 0L,
    val arrivalAtMs: Long = 0L,
    // Linked trip (null = none).
    val tripId: Long? = null,
    // Collection proof (photo + attempts).
    val pickupPhoto: Boolean = false,
    val deliveryPhoto: Boolean = false,
    val failedAttempts: Int = 0,
    val maxAttempts: Int = 2,
    val withoutCode: Boolean = false,
    // Return orders: returnOf = the origin id when this LD is a return order;
    // returnId = the id of its return when one exists. Null = none.
    val returnOf: Long? = null,
    val returnId: Long? = null,
    // True when the cash-on-delivery amount is above the wilaya cap.
    val codAboveCap: Boolean = false,
    // Handover-code presence (booleans only, never the digits).
    val pickupCodeNeeded: Boolean = true,
    val deliveryCodeSet: Boolean = true,
    // Remaining verification attempts on each code. Null = unknown.
    val pickupCodeTriesLeft: Int? = null,
    val deliveryCodeTriesLeft: Int? = null,
    // Manual review flag.
    val reviewStatus: String? = null
) {
    /**
     * Builds the route label as origin, arrow, destination. A missing wilaya prints "?" instead of
     * failing, so with neither set and lang "fr" the label is "? ➔ ?".
     */
    fun route(lang: String): String {
        val from = fromWilaya?.name(lang) ?: "?"
        val to = toWilaya?.name(lang) ?: "?"
        // For "ar" the label reads right to left, so a left-pointing arrow still points from
        // origin to destination; every other lang value gets the right arrow.
        val arrow = if (lang == "ar") " ← " else " ➔ "
        return "$from$arrow$to"
    }
}
