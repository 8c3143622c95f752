package com.example.ui.components

/** Montants affichés au livreur. */
data class CourierEarningsShown(
    val earnedToday: Double,
    val wallet: Double,
    val commissionToday: Double?
)
