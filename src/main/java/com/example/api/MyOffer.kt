package com.example.api

/** Une offre du livreur connecté. */
data class MyOffer(
    val id: Long,
    val amount: Double,
    val status: String,
    val expiresInS: Int,
    val commission: CourierCommission? = null,
) {
    /** En attente et encore valable (non expirée). */
    val waiting: Boolean get() = status == "PENDING" && expiresInS > 0
}
