package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.DeliveryRequest

private class CancelJobAction(
    private val activeJob: DeliveryRequest,
    private val cancelJobIdState: MutableState<Long?>
) : () -> Unit {
    /**
     * Only records which job id to cancel; nothing is cancelled here.
     */
    override fun invoke() {
        cancelJobIdState.value = activeJob.id
    }
}
