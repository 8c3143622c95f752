/*
 * Sends a food order with the chosen address, cart and coordinates. On success it saves a summary
 * in the local history and reports the new order id to the caller. On failure it shows a localized
 * error. The placing flag is cleared in every outcome.
 */
package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.FoodCartLine
import com.example.api.FoodHistory
import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.api.SavedOrder
import com.example.api.isOffline
import com.example.api.serverRefusal
import com.example.ui.util.RefusalTexts

/** Submits the food order, records it in the local history and reports it through [onOrdered]. */
internal suspend fun placeFoodOrder(
    resto: FoodResto,
    name: String, phone: String, c: Pair<Double, Double>, cart: List<FoodCartLine>, orderRef: String,
    addressLabel: MutableState<String>, details: MutableState<String>,
    onOrdered: (Long, String, String) -> Unit, placing: MutableState<Boolean>,
    ctx: Context, subtotal: Double, total: Double,
    lang: String, placeError: MutableState<String>,
) {
    // The address label and the optional details are read when the order is submitted.
    val addr = readAddressLabel(addressLabel)
    // Details are trimmed and joined with " — ". For example, "12 Rue X" and "  floor 3 " give "12
    // Rue X — floor 3". Blank details leave just the address. The outer trim also removes the
    // leading space when the address is empty.
    val combined = ((readDetails(details)).trim().ifEmpty { null }?.let { " — $it" } ?: "").let { "$addr$it" }.trim()
    // orderRef is sent as the idempotency key. The cart is passed as a fresh list copy.
    FoodOrdersApi.placeOrder(
        restoId = resto.restoId, customerName = name.trim(), customerPhone = phone.trim(),
        address = combined, lat = c.first, lng = c.second, items = cart.toList(),
        idempotencyKey = orderRef,
    ).fold(onSuccess = { ok ->
        setPlacing(placing, false)
        // Server totals win when present; otherwise keep the locally computed ones.
        runCatching { FoodHistory.record(ctx, phone.trim(), SavedOrder(ok.id, resto.restoId, resto.name, System.currentTimeMillis(), if (ok.subtotal > 0) ok.subtotal else subtotal, if (ok.total > 0) ok.total else total, cart.map(FoodHistory::lineOf))) }
        onOrdered(ok.id, name.trim(), phone.trim())
    }, onFailure = { e: Throwable ->
    if (e.isOffline()) {
        // The offline branch uses the fixed offline text and ignores any refusal.
        setPlacing(placing, false)
        setPlaceError(placeError, tr("x_offline", lang))
    } else {
        setPlacing(placing, false)
        // Other failures show the localized server refusal first, then the exception message, then
        // the offline text as a last resort.
        val refusal = e.serverRefusal
        val message = when {
            refusal != null -> RefusalTexts.localized(refusal, lang)
            else -> e.message ?: tr("x_offline", lang)
        }
        setPlaceError(placeError, message)
    }
})
}

/**
 * Small accessors for the state holders used above.
 */
private fun readAddressLabel(addressLabel: MutableState<String>): String = addressLabel.value

private fun readDetails(details: MutableState<String>): String = details.value

private fun setPlacing(placing: MutableState<Boolean>, value: Boolean) { placing.value = value }

private fun setPlaceError(placeError: MutableState<String>, value: String) { placeError.value = value }
