/*
 * Requests new codes of kind "DELIVERY" for a return id, clears or sets the error from the result,
 * then clears busy.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.ldError
import com.example.ui.viewmodel.DeliveryViewModel

private suspend fun ldReturnCodes(vm: DeliveryViewModel, returnId: Long, error: MutableState<LdError?>, busy: MutableState<Boolean>) {
    vm.ldNewCodes(returnId, "DELIVERY")
        .onSuccess { error.value = null }
        .onFailure { error.value = it.ldError }
    busy.value = false
}
