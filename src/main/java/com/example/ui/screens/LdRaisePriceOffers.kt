/*
 * Asks the view model to raise the order's price to a target and updates the shared error state
 * from the result. Busy is cleared afterwards.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdOffersSnapshot
import com.example.api.ldError
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

private fun androidx.compose.runtime.MutableState<LdOffersSnapshot?>.setLdSnapshot(value: LdOffersSnapshot?) { this.value = value }

private suspend fun ldRaisePriceOffers(
    vm: DeliveryViewModel,
    order: DeliveryRequest,
    target: Double,
    s: LdOffersSnapshot,
    snapshot: MutableState<LdOffersSnapshot?>,
    error: MutableState<LdError?>,
    busy: MutableState<Boolean>
) {
    // On success the returned value becomes the snapshot's price. The copy is made from s, the
    // snapshot passed in by the caller, so every other field keeps its old value.
    vm.ldRaisePrice(order, target)
        .onSuccess {
            // Keep the shown snapshot, only with the newly accepted price
            snapshot.setLdSnapshot(s.copy(price = it))
            error.value = null
        }
        .onFailure { error.value = it.ldError }
    // Runs after success or failure, so a rejected raise still clears busy.
    busy.value = false
}
