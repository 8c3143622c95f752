/*
 * Finds the user by GPS, gets a delivery quote from the restaurant to that point, and then swaps
 * in a readable address. Compose state holders are passed in and written directly, so the screen
 * redraws as each value changes. locateAndQuote handles the GPS part and hands the quoting to
 * quoteFor, which RequestFoodQuote also calls for points picked some other way. The GPS label is
 * set before the network quote, so the user sees something while the quote is in flight.
 */
package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.api.isOffline
import com.example.api.serverRefusal
import com.example.ui.components.fmt
import com.example.ui.util.currentLatLng
import com.example.ui.util.describePosition
import com.example.ui.util.gpsLabel
import com.example.ui.util.isInAlgeria
import com.example.ui.util.RefusalTexts

/** Takes a GPS fix, quotes delivery to it, then replaces the label with a described address. */
internal suspend fun locateAndQuote(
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
    // currentLatLng gives a (latitude, longitude) pair, or null when no fix is available.
    val fix = currentLatLng(ctx)
    // A missing fix and a fix outside Algeria are treated the same way: no quote is requested.
    if (fix == null || !isInAlgeria(fix.first, fix.second)) {
        // localising is cleared on this early exit too, so the spinner cannot stay on.
        setLocalising(localising, false)
        setQuoteError(quoteError, tr("x_gps_fail", lang))
        // Coordinates and fee are cleared so an earlier quote cannot be submitted for a failed
        // fix; addressLabel and farError keep their previous values.
        setCoords(coords, null); setFee(fee, null)
        return
    }
    // The coordinate-based gpsLabel goes in first as a placeholder address label.
    quoteFor(
        resto, addressLabel, coords, lang, quoteError, farError, fee, distanceKm,
        fix.first, fix.second,
        gpsLabel(lang, fix.first, fix.second),
    )
    // localising is cleared only after the quote call returns, whether it succeeded or not.
    setLocalising(localising, false)
    // If the position can't be described (null), the gps label from quoteFor stays in place.
    ctx.describePosition(fix.first, fix.second)?.let { setAddressLabel(addressLabel, it) }
}

/**
 * Small setters that write one state holder each.
 */
private fun setLocalising(localising: MutableState<Boolean>, value: Boolean) { localising.value = value }

private fun setQuoteError(quoteError: MutableState<String>, value: String) { quoteError.value = value }

private fun setCoords(coords: MutableState<Pair<Double, Double>?>, value: Pair<Double, Double>?) { coords.value = value }

private fun setFee(fee: MutableState<Double?>, value: Double?) { fee.value = value }

private fun setAddressLabel(addressLabel: MutableState<String>, value: String) { addressLabel.value = value }

/**
 * Quotes delivery from [resto] to ([lat], [lng]) labelled [label]. A point beyond the restaurant's
 * reach sets [farError] and leaves no fee; a failure leaves no fee and a message in [quoteError].
 */
internal suspend fun quoteFor(
    resto: FoodResto, addressLabel: MutableState<String>, coords: MutableState<Pair<Double, Double>?>,
    lang: String, quoteError: MutableState<String>, farError: MutableState<Boolean>,
    fee: MutableState<Double?>, distanceKm: MutableState<Double?>,
    lat: Double, lng: Double, label: String,
) {
    // Label and coordinates are stored before the request, so they reflect this point even if the
    // quote fails.
    setAddressLabel(addressLabel, label)
    setCoords(coords, lat to lng)
    // The previous error and too-far flag are reset so stale messages don't outlive a new attempt.
    setQuoteError(quoteError, "")
    farError.value = false
    // If the quote says too far, the fee stays null and the distance goes into the message, e.g.
    // 12.34 km becomes "12.3". On failure distanceKm keeps its previous value.
    FoodOrdersApi.quote(resto.restoId, lat, lng).fold(onSuccess = { q ->
        distanceKm.value = q.distanceKm
        farError.value = q.tooFar
        setFee(fee, if (q.tooFar) null else q.deliveryFee)
        if (q.tooFar) setQuoteError(quoteError, tr("fx_food_too_far", lang).fmt("%.1f".fmt(q.distanceKm)))
    }, onFailure = { e ->
        setFee(fee, null)
        val refusal = e.serverRefusal
        setQuoteError(quoteError, when {
            // Offline is checked first, even when a server refusal is also present.
            e.isOffline() -> tr("x_offline", lang)
            // The refusal is followed by the raw exception message, and then by the offline text
            // when there is no message.
            refusal != null -> RefusalTexts.localized(refusal, lang)
            else -> e.message ?: tr("x_offline", lang)
        })
    })
}
