package com.example.ui.viewmodel

import com.example.data.model.NotificationAlert
import kotlinx.coroutines.CoroutineScope

private class TriggerNotificationCoroutine(
    private val title: String,
    private val message: String,
    private val type: String,
    private val viewModel: DeliveryViewModel
) {
    suspend fun invoke(scope: CoroutineScope) {
        val notification = NotificationAlert(title = title, message = message, type = type)
        // The alert is stored before it is emitted, so collectors receive one already persisted.
        viewModel.repository.insertNotification(notification)
        viewModel._latestAlert.emit(notification)
    }
}
