package com.example.data.model

/** Verdict de [CityReach.check]. */
sealed class ReachState {
    /** Hors portée (autre wilaya ou trop loin) : le formulaire ville ne continue pas. */
    val blocksCityForm: Boolean get() = this !is Ok

    /** Dans la portée du service. */
    object Ok : ReachState()

    /** Retrait et livraison dans deux wilayas différentes. */
    data class OtherWilaya(val fromWilaya: Int, val toWilaya: Int, val ldEnabled: Boolean) : ReachState()

    /** Plus loin que le rayon de la ville. */
    data class TooFar(val km: Double, val maxKm: Double) : ReachState()
}
