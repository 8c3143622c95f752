package com.example.api

/**
 * Coordonnées + wilaya(s) + commune(s) du trajet.
 *
 * Seul le point de départ est obligatoire ; l'arrivée, les wilayas et les communes sont optionnelles.
 */
data class LdRoute(
    val pickupLat: Double,
    val pickupLng: Double,
    val dropoffLat: Double?,
    val dropoffLng: Double?,
    val fromWilaya: Int?,
    val fromCommune: String?,
    val toWilaya: Int?,
    val toCommune: String?,
)
