/*
 * Represents one chat message linked to a delivery; timestamp defaults to construction time in
 * epoch milliseconds.
 */
package com.example.data.model

data class ChatMessage(
    val id: Long = 0,
    val deliveryId: Long,
    val senderType: String,
    val senderName: String,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val remoteId: Long? = null
)
