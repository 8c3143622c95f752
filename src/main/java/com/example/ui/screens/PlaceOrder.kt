/*
 * Sends the cart, the trimmed contact fields and the stored coordinates to the orders API. On
 * success it clears placing, closes checkout, then passes the new order id to onOrdered. On
 * failure it clears placing and shows the exception's message, or a translated fallback when that
 * message is null.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.api.FoodCartLine
import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.ui.components.Translations

internal suspend fun placeOrder(
    resto: FoodResto,
    cart: SnapshotStateList<FoodCartLine>,
    name: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>,
    coords: MutableState<Pair<Double, Double>?>,
    onOrdered: (orderId: Long) -> Unit,
    placing: MutableState<Boolean>,
    showCheckout: MutableState<Boolean>,
    lang: String,
    placeError: MutableState<String?>
) {
    // The coordinates must already be set. If they are null, this throws before any request and
    // placing is left unchanged.
    val (lat, lng) = coords.value!!
    // The cart is copied with toList, and each call creates a new random idempotency key.
    FoodOrdersApi.placeOrder(
        restoId = resto.restoId,
        customerName = name.value.trim(),
        customerPhone = phone.value.trim(),
        address = address.value.trim(),
        lat = lat,
        lng = lng,
        items = cart.toList(),
        idempotencyKey = java.util.UUID.randomUUID().toString()
    ).onSuccess { o ->
        placing.value = false; showCheckout.value = false
        onOrdered(o.id)
    }.onFailure { e ->
        placing.value = false
        placeError.value = e.message ?: Translations.get("restos_error", lang)
    }
}
