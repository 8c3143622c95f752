package com.example.ui.viewmodel

import com.example.api.DeliveryChatApi
import com.example.data.model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Sends a chat message. Without a backend id the message is stored locally and,
 * for clients, a simulated dispatcher/courier response follows. With a backend id
 * the message is pushed to the backend and stored locally only on success; on
 * failure a system notice is stored instead.
 */
private class SendMessageCoroutine(
    private val text: String,
    private val viewModel: DeliveryViewModel,
    private val deliveryId: Long,
    private val senderRole: String
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Blank or whitespace-only text returns before any lookup, so nothing is stored or sent.
        if (text.isBlank()) return

        val req = viewModel.repository.getRequestById(deliveryId)
        val backendId = req?.backendId

        // -- Simulation-only path (no backend id) --------------------------
        if (req == null || backendId == null) {
            // This path always uses the fixed name "Courier", unlike the backend path's driverName
            // fallback.
            val senderName = if (senderRole == "CLIENT") "Sender" else "Courier"
            viewModel.repository.insertChatMessage(
                ChatMessage(
                    deliveryRequestId = deliveryId,
                    senderType = senderRole,
                    senderName = senderName,
                    text = text
                )
            )

            if (senderRole == "CLIENT") {
                // The request is read again after the insert. If it is gone, no simulated reply
                // follows.
                val currentReq = viewModel.repository.getRequestById(deliveryId) ?: return
                if (currentReq.status == "PENDING") {
                    // This suspends this coroutine, so the notice lands one second after the
                    // user's message.
                    delay(1000)
                    viewModel.repository.insertChatMessage(
                        ChatMessage(
                            deliveryRequestId = deliveryId,
                            senderType = "SYSTEM",
                            senderName = "System Dispatcher",
                            text = "Matching you with drivers near Kouba... Please hold."
                        )
                    )
                } else if (currentReq.status == "ASSIGNED" ||
                    currentReq.status == "IN_TRANSIT"
                ) {
                    // Only the first emitted list is taken, as a snapshot; the flow is not
                    // followed afterwards.
                    val historyList = viewModel.repository.getChatMessages(deliveryId).firstOrNull() ?: emptyList()
                    val historyPairs = historyList.takeLast(10).map { it.senderType to it.text }
                    // Launched separately, so invoke returns without waiting for the courier
                    // reply, unlike the inline delays in the other branches.
                    scope.launch {
                        viewModel.requestCourierReply(deliveryId, currentReq, historyPairs, text)
                    }
                } else if (currentReq.status == "DELIVERED") {
                    delay(1000)
                    viewModel.repository.insertChatMessage(
                        ChatMessage(
                            deliveryRequestId = deliveryId,
                            senderType = "SYSTEM",
                            senderName = "Logistics System",
                            text = "This delivery session is closed. Thank you for using our courier services!"
                        )
                    )
                }
            }
            // Keeps the simulated path from reaching the backend send below.
            return
        }

        // -- Backend path ---------------------------------------------------
        val apiRole = if (senderRole == "CLIENT") "SENDER" else "COURIER"
        val senderName = if (senderRole == "CLIENT") "Sender" else (req.driverName ?: "Courier")

        // The message is stored locally only after the backend accepts it, tagged with the
        // returned id. On failure the user's text is not kept, only the notice.
        val result = DeliveryChatApi.send(backendId, apiRole, text)
        result.onSuccess { dto ->
            viewModel.repository.insertChatMessage(
                ChatMessage(
                    deliveryRequestId = deliveryId,
                    senderType = senderRole,
                    senderName = senderName,
                    text = text,
                    backendMessageId = dto.id
                )
            )
        }.onFailure {
            // Backend unreachable — log a system notice so the user knows
            // the message didn't reach the server, but don't crash.
            viewModel.repository.insertChatMessage(
                ChatMessage(
                    deliveryRequestId = deliveryId,
                    senderType = "SYSTEM",
                    senderName = "System",
                    text = "⚠ Message not sent — check your connection and try again."
                )
            )
        }
    }
}
