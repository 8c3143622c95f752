/*
 * Submits the chosen offer through the view model and puts the outcome into the shared error
 * state, clearing it on success. It then clears the busy flag and the pending confirmation.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdOffer
import com.example.api.ldError
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

private fun androidx.compose.runtime.MutableState<LdOffer?>.setLdConfirm(value: LdOffer?) { this.value = value }

private suspend fun ldChooseOffer(
    vm: DeliveryViewModel,
    order: DeliveryRequest,
    offer: LdOffer,
    error: MutableState<LdError?>,
    busy: MutableState<Boolean>,
    confirm: MutableState<LdOffer?>
) {
    vm.ldChoose(order, offer)
        .onSuccess { error.value = null }
        .onFailure { error.value = it.ldError }
    // These resets run after either outcome, so a failed choice still clears busy and the pending
    // offer.
    busy.value = false
    confirm.setLdConfirm(null)
}
