package com.example.api

import org.json.JSONObject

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

/**
 * The commission keys of a job, status or step answer (`courier_commission`,
 * `courier_commission_label`, `courier_net`, `commission_final`, `price`);
 * null when the answer carries no `courier_commission`.
 */
fun parseCourierCommission(o: JSONObject): CourierCommission? {
    val amount = o.numOrNull("courier_commission") ?: return null
    return CourierCommission(
        amount = amount,
        label = o.textOrNull("courier_commission_label"),
        net = o.numOrNull("courier_net"),
        final = o.optBoolean("commission_final", false),
        price = o.numOrNull("price"),
    )
}
