package com.example.data.model

import com.example.ui.util.haversineKm

/** Portée du service : le point retrait et le point livraison doivent rester
 *  dans la MÊME wilaya. Entre wilayas → offre « Longue distance » si activée, sinon refus. */
object CityReach {
    fun check(
        pickup: Pair<Double, Double>?,
        dropoff: Pair<Double, Double>?,
        cityMaxKm: Double?,
        fromWilaya: Int?,
        toWilaya: Int?,
        ldEnabled: Boolean?,
    ): ReachState {
        // Without both coordinates nothing is checked.
        if (pickup == null || dropoff == null) return ReachState.Ok
        // Garde wilaya : si les deux sont connues et différentes, on propose/refuse.
        if (fromWilaya != null && toWilaya != null && fromWilaya != toWilaya) {
            // The wilaya check comes before the radius, and a null ldEnabled counts as disabled.
            return ReachState.OtherWilaya(fromWilaya, toWilaya, ldEnabled == true)
        }
        // Rayon par ville (0 ou absent = pas de plafond).
        val max = cityMaxKm ?: 0.0
        // The radius is checked only when it is positive.
        if (max > 0) {
            val km = haversineKm(pickup.first, pickup.second, dropoff.first, dropoff.second)
            if (km > max) return ReachState.TooFar(km, max)
        }
        return ReachState.Ok
    }
}
