package com.example.api

/** Totaux d'une période (jour, semaine, mois) de l'historique du livreur. */
data class CourierPeriodTotals(
    val count: Int,
    val price: Double,
    val commission: Double,
    val net: Double,
)
