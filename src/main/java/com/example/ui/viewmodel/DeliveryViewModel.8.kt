package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierJobsApi
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.data.repository.DeliveryRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    private val repository = DeliveryRepository(
        database.userDao(),
        database.driverDao(),
        database.requestDao(),
        database.chatDao(),
        database.notificationDao()
    )


    // Latest alerts toast emitter
    private val _latestAlert = MutableSharedFlow<NotificationAlert>()

    // Transit progress per request
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())


    // Start transit: courier has cargo
    fun startTransit(requestId: Long) {
        viewModelScope.launch {
            // An unknown id ends the coroutine silently, with no status change and no alert.
            val request = repository.getRequestById(requestId) ?: return@launch
            // Sync transit to backend; an unreachable server does not block the local flow
            request.backendId?.let { bId ->
                CourierJobsApi.transit(bId).onFailure { e ->
                    val msg = e.message
                    // Only a failure with a non-null message other than "Cannot reach server"
                    // cancels the pickup. A null message or an unreachable server falls through,
                    // so the request still goes IN_TRANSIT locally.
                    if (msg != null && msg != "Cannot reach server") {
                        val alert = NotificationAlert(
                            title = "Retrait impossible",
                            message = msg,
                            targetStatus = "PENDING"
                        )
                        // The alert is stored before it is emitted, so it persists even if no
                        // toast collector is active.
                        repository.insertNotification(alert); _latestAlert.emit(alert)
                        // Leaves the request in its current status with no progress entry. The
                        // stored alert is the only trace of the refusal.
                        return@launch
                    }
                }
            }
            val updated = request.copy(status = "IN_TRANSIT")
            repository.updateRequest(updated)

            // Initial progress 0.0
            _transitProgress.update { it + (requestId to 0f) }

            // Send first chat message from Courier (skip for resto jobs)
            val restoJob = isRestaurantJob(request)
            if (!restoJob) {
                val cMessage = ChatMessage(
                    requestId = requestId,
                    senderType = "COURIER",
                    senderName = request.driverName ?: "Rider",
                    message = "Alright, order picked up, starting transit now! Heading towards ${request.dropoffAddress}. Inshallah I'll be there soon."
                )
                repository.insertChatMessage(cMessage)
            }

            val notification = NotificationAlert(
                title = "🚚 En route",
                message = if (restoJob)
                    "Commande ${request.senderName} récupérée — direction ${request.dropoffAddress}."
                else
                    "Your package for shipment #${requestId} is picked up and now in transit towards ${request.dropoffAddress}!",
                targetStatus = "IN_TRANSIT"
            )
            repository.insertNotification(notification)
            // With no replay or buffer, emit returns at once when nothing collects. The toast is
            // then lost, but the notification stored just above remains.
            _latestAlert.emit(notification)
        }
    }

    // Complete Delivery: stores POD, credits the driver's wallet
    fun completeDelivery(requestId: Long, signatureBase64: String, photoBase64: String) {
        viewModelScope.launch {
            val request = repository.getRequestById(requestId) ?: return@launch

            val updated = request.copy(
                status = "DELIVERED",
                signatureBase64 = signatureBase64,
                photoBase64 = photoBase64
            )
            // DELIVERED is saved locally before the backend sync, which runs as a separate child
            // coroutine and does not delay the wallet credit.
            repository.updateRequest(updated)

            // Clean up progress
            _transitProgress.update { it - requestId }

            // Sync DELIVERED to backend
            request.backendId?.let { bId -> launch { sendCompletion(bId) } }

            // Credit the assigned driver's wallet
            request.driverId?.let { driverId ->
                val dProfile = repository.getDriverById(driverId)
                // If the driver profile is missing, no credit is made, but the delivery still
                // completes.
                if (dProfile != null) {
                    // The full request price is added to both totals, e.g. price 12.5 with
                    // walletBalance 40 gives 52.5.
                    val earnings = request.price
                    val updatedDriver = dProfile.copy(
                        earningsToday = dProfile.earningsToday + earnings,
                        walletBalance = dProfile.walletBalance + earnings
                    )
                    repository.updateDriver(updatedDriver)
                }
            }

            // Send final confirmation chat message (skip for resto jobs)
            val restoJob = isRestaurantJob(request)
            if (!restoJob) {
                val cMessage = ChatMessage(
                    requestId = requestId,
                    senderType = "SYSTEM",
                    senderName = "Logistics System",
                    message = "Package successfully delivered! POD signed and saved successfully."
                )
                repository.insertChatMessage(cMessage)
            }

            val notification = NotificationAlert(
                title = "✅ Livraison terminée",
                message = if (restoJob)
                    "Commande ${request.senderName} livrée à ${request.recipientName}. Vous êtes libre pour la suivante."
                else
                    "Order #${requestId} to ${request.recipientName} has been successfully delivered and proof of delivery signed!",
                targetStatus = "DELIVERED"
            )
            repository.insertNotification(notification)
            _latestAlert.emit(notification)
        }
    }

}
