package com.example.api

/** Offre d'un livreur pour une demande d'envoi. */
data class SenderOffer(
    val id: Long,
    val courierName: String,
    val vehicleType: String?,
    val amount: Double,          // tarif proposé
    val expiresInS: Int,
    val rating: Double?,
    val certified: Boolean,
    val deliveriesDone: Int,
    val kmToPickup: Double?,
)
