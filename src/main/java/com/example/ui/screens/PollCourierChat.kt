package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

import kotlinx.coroutines.delay

// Syncs the courier's chat with the network in an endless loop: every 4 s while the chat
// is open, every 15 s otherwise.
private suspend fun pollCourierChat(
    viewModel: DeliveryViewModel,
    activeJob: DeliveryRequest,
    courierChatOpenState: MutableState<Boolean>
) {
    // Runs until the calling coroutine is cancelled; delay is the cancellation point.
    while (true) {
        viewModel.syncNetworkChat(activeJob.id, "COURIER")
        // The open flag is read after each sync, so a toggle changes the interval only after the
        // current wait.
        delay(if (courierChatOpenState.value) 4_000L else 15_000L)
    }
}
