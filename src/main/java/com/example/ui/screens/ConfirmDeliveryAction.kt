package com.example.ui.screens

import android.util.Base64

import androidx.compose.runtime.MutableState

import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

private class ConfirmDeliveryAction(
    private val viewModel: DeliveryViewModel,
    private val activeJob: DeliveryRequest,
    private val aiStrategyTextState: MutableState<String>,
    private val rateSenderReqState: MutableState<DeliveryRequest?>
) : () -> Unit {
    override fun invoke() {
        // Completes the job before clearing the strategy text and setting the job whose sender is
        // to be rated.
        val mockSignaturePayload = Base64.encodeToString("confirmed".toByteArray(), Base64.NO_WRAP)
        viewModel.completeDelivery(activeJob.id, mockSignaturePayload, mockSignaturePayload)
        aiStrategyTextState.value = ""
        rateSenderReqState.value = activeJob
    }
}
