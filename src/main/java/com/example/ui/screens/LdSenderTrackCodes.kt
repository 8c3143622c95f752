/*
 * Requests new codes of kind "BOTH" for a backend id, clears or sets the error from the result,
 * then clears busy.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.ldError
import com.example.ui.viewmodel.DeliveryViewModel

private suspend fun ldSenderTrackCodes(vm: DeliveryViewModel, backendId: Long, error: MutableState<LdError?>, busy: MutableState<Boolean>) {
    vm.ldNewCodes(backendId, "BOTH")
        .onSuccess { error.value = null }
        .onFailure { error.value = it.ldError }
    busy.value = false
}
