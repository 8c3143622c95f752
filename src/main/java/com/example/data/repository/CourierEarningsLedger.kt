package com.example.data.repository

/**
 * Order ids already counted into the courier's earnings: [today] for the daily figure,
 * [wallet] for the cumulative wallet.
 */
data class CourierEarningsLedger(
    val today: Set<Long> = emptySet(),
    val wallet: Set<Long> = emptySet(),
)
