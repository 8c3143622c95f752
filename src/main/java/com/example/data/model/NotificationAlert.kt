/*
 * Holds one alert; id, creation-time timestamp and unread state have defaults.
 */
package com.example.data.model

data class NotificationAlert(
    val id: Long = 0,
    val title: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isRead: Boolean = false,
    val type: String
)
