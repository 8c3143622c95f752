/*
 * Gets the device position and asks the API for a delivery quote to this restaurant. On success it
 * stores the coordinates, fee and distance. Every outcome sets localising back to false. Failures
 * only set a translated message in locError.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.ui.components.Translations
import com.example.ui.util.currentLatLng
import com.example.ui.util.isInAlgeria

internal suspend fun localise(
    ctx: Context,
    resto: FoodResto, localising: MutableState<Boolean>, lang: String,
    locError: MutableState<String?>,
    coords: MutableState<Pair<Double, Double>?>,
    fee: MutableState<Double?>, distanceKm: MutableState<Double>
) {
    val loc = currentLatLng(ctx)
    // A missing fix and a position outside Algeria both give the same GPS-failure message, and no
    // quote is requested.
    if (loc == null || !isInAlgeria(loc.first, loc.second)) {
        localising.value = false
        locError.value = Translations.get("checkout_gps_fail", lang)
        return
    }
    // The coordinates are stored only after a quote succeeds, so they always match the fee and
    // distance shown.
    FoodOrdersApi.quote(resto.restoId, loc.first, loc.second)
        .onSuccess { (f, km) ->
            coords.value = loc; fee.value = f; distanceKm.value = km
            localising.value = false
        }
        .onFailure {
            localising.value = false
            locError.value = Translations.get("restos_error", lang)
        }
}
