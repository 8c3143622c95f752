package com.example.api

/**
 * Commission entry returned for a completed job.
 */
data class CourierCommission(
    val amount: Double,
    val label: String? = null,
    val net: Double? = null,
    val final: Boolean = false,
    val price: Double? = null,
) {
    /**
     * Payout after the commission: the server's `net` when present,
     * otherwise `price` (or [fallbackPrice] when no price is set) minus
     * the commission amount.
     */
    fun netOf(fallbackPrice: Double): Double =
        net ?: ((price ?: fallbackPrice) - amount)
}
