package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.FoodResto
import com.example.ui.util.currentLatLng
import com.example.ui.util.describePosition
import com.example.ui.util.gpsLabel
import com.example.ui.util.isInAlgeria

/** Takes a GPS fix, quotes delivery to it, then replaces the label with a described address. */
private suspend fun locateAndQuote(
    ctx: Context,
    lang: String,
    localising: MutableState<Boolean>,
    quoteError: MutableState<String>,
    coords: MutableState<Pair<Double, Double>?>,
    fee: MutableState<Double?>,
    resto: FoodResto,
    addressLabel: MutableState<String>,
    farError: MutableState<Boolean>,
    distanceKm: MutableState<Double?>,
) {
    val fix = ctx.currentLatLng()
    // With no fix, or a fix outside Algeria, coords and fee are cleared so no earlier quote stays
    // on screen.
    if (fix == null || !fix.first.isInAlgeria(fix.second)) {
        setLocalising(localising, false)
        setQuoteError(quoteError, tr("x_gps_fail", lang))
        setCoords(coords, null); setFee(fee, null)
        return
    }
    // Quote first with a coordinate label, so the fee does not wait on address lookup.
    quoteFor(
        resto, addressLabel, coords, lang, quoteError, farError, fee, distanceKm,
        fix.first, fix.second,
        gpsLabel(lang, fix.first, fix.second),
    )
    setLocalising(localising, false)
    // When no address is found, the GPS label stays.
    ctx.describePosition(fix.first, fix.second)?.let { setAddressLabel(addressLabel, it) }
}
