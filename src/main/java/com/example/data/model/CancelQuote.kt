package com.example.data.model

/** Décompte du droit d'annulation dû par le client. */
data class CancelQuote(
    val allowed: Boolean,
    val fee: Double,
    val freeUntilMs: Long = 0,
    val counts: Boolean = false,
    val strikes: Strikes? = null,
) {
    /** Secondes restantes jusqu'à freeUntilMs (0 si dépassé ou non défini). */
    fun secondsFreeLeft(nowMs: Long): Long =
        if (freeUntilMs > 0) ((freeUntilMs - nowMs) / 1000L).coerceAtLeast(0) else 0
}
