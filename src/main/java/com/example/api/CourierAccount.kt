package com.example.api

/**
 * Courier debt-account snapshot.
 *
 * `debtLimit == null` means no ceiling is set. `deductionOrder` is the
 * raw server value.
 */
data class CourierAccount(
    val commissionDue: Double,
    val creditBalance: Double,
    val deductionOrder: String?,
    val debtLimit: Double?,
    val toPay: Double,
    val payHint: String?,
)
