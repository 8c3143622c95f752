/*
 * Gets a delivery quote for a point whose coordinates and label are already known, without taking
 * a GPS fix.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import com.example.api.FoodResto

/** Quotes delivery from [resto] to the given drop-off point. */
internal suspend fun requestFoodQuote(
    lat: Double, lng: Double, label: String, resto: FoodResto,
    addressLabel: MutableState<String>, coords: MutableState<Pair<Double, Double>?>,
    lang: String,
    quoteError: MutableState<String>, farError: MutableState<Boolean>,
    fee: MutableState<Double?>, distanceKm: MutableState<Double?>,
) {
    // All state updates and error handling follow quoteFor, including resetting the error and
    // too-far flag before the request.
    quoteFor(
        resto, addressLabel, coords, lang, quoteError, farError, fee, distanceKm,
        lat, lng, label
    )
}
