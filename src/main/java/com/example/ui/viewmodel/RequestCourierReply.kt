/*
 * Simulates a courier chat reply: after a pause it stores a "Typing..." system message, requests a
 * reply from GeminiLogisticsClient, then rewrites that indicator as the courier's message; a
 * failed request falls back to fixed text.
 */
package com.example.ui.viewmodel

import android.util.Log
import com.example.api.GeminiLogisticsClient
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun DeliveryViewModel.requestCourierReply(
    deliveryId: Long,
    request: DeliveryRequest,
    chatHistory: List<Pair<String, String>>,
    text: String
) {
    // Pauses 1200 ms before the indicator appears.
    delay(1200)

    val typingMsg = ChatMessage(
        deliveryId = deliveryId,
        senderType = "SYSTEM",
        senderName = request.driverName ?: "Rider",
        text = "Typing..."
    )
    repository.insertChatMessage(typingMsg)

    val reply = GeminiLogisticsClient.generateCourierReply(
        requestStatus = request.status,
        courierName = request.driverName ?: "Ameur",
        courierVehicle = if (request.driverId == 102L) "Car" else "Motorcycle",
        chatHistory = chatHistory,
        senderInput = text
    ).getOrElse { error ->
        Log.e("DeliveryViewModel", "Courier AI reply failed", error)
        "Salam! Yes, I am on my way with your package. Talk to you soon!"
    }

    // Turn the typing indicator into the reply, or add the reply if the indicator is gone
    val currentChat = repository.getChatMessages(deliveryId).firstOrNull() ?: emptyList()
    // Reads one snapshot of the chat, or an empty list if there is none; only the first matching
    // indicator is rewritten.
    val typingInDb = currentChat.find { it.text == "Typing..." && it.senderType == "SYSTEM" }

    if (typingInDb != null) {
        // The copy keeps the indicator's other fields and resets its timestamp to now.
        repository.insertChatMessage(
            typingInDb.copy(
                senderType = "COURIER",
                senderName = request.driverName ?: "Rider",
                text = reply,
                timestamp = System.currentTimeMillis()
            )
        )
    } else {
        // Reached when no indicator is found, so the reply is added as a new message.
        repository.insertChatMessage(
            ChatMessage(
                deliveryId = deliveryId,
                senderType = "COURIER",
                senderName = request.driverName ?: "Rider",
                text = reply
            )
        )
    }
}
