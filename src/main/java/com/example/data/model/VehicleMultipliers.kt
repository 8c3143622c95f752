package com.example.data.model

/** Multiplicateurs de prix par véhicule, publiés avec les tarifs. */
data class VehicleMultipliers(
    val vehicleCar: Double = 1.0,
    val vehicleVan: Double = 1.5,
    val vehiclePickup: Double = 2.0,
    val personScooter: Double = 0.8,
)
