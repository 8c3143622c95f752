package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.data.repository.DeliveryRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DeliveryRepository(application)

    /**
     * No replay and no buffer: an alert emitted with no collector is dropped, and emit suspends
     * until every active collector takes it.
     */
    private val _latestAlert = MutableSharedFlow<NotificationAlert>()

    // Transit progress per request id
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())

    // Clear all shipment requests and reset any accumulated driver earnings/wallet balances.
    fun clearAllOrders() {
        viewModelScope.launch {
            // 1. Clear all delivery requests
            repository.clearRequests()

            // 2. Clear progress tracking map
            _transitProgress.value = emptyMap()

            // 3. Reset earningsToday and walletBalance for all drivers
            val currentDrivers = allDrivers.value
            // Iterates a snapshot of allDrivers taken after the requests are cleared, so drivers
            // added later keep their balances.
            for (driver in currentDrivers) {
                // Drivers already at zero are skipped, so they get no write.
                if (driver.earningsToday != 0.0 || driver.walletBalance != 0.0) {
                    val resetDriver = driver.copy(
                        earningsToday = 0.0,
                        walletBalance = 0.0
                    )
                    repository.updateDriver(resetDriver)
                }
            }
        }
    }

    // Book the parcel, calculate its price, and add notifications
    fun bookDelivery() {
        viewModelScope.launch {
            val pickup = senderPickup.value
            val dropoff = senderDropoff.value

            // A pickup name not in landmarks falls back to the first landmark for the x/y grid
            // position; an empty landmarks list throws here.
            val pickupLandmark = landmarks.find { it.name == pickup } ?: landmarks[0]

            val totalPrice = calculateCurrentPrice(pickup, dropoff, senderWeightBracket.value, senderDeliveryOption.value)

            val scheduledTime = senderScheduledPickupTime.value

            val pLat = senderPickupLatLng.value
            val dLat = senderDropoffLatLng.value

            val request = DeliveryRequest(
                senderName = senderNameInput.value,
                recipientName = recipientNameInput.value,
                recipientPhone = recipientPhoneInput.value,
                pickupLocation = pickup,
                dropoffLocation = dropoff,
                weightBracket = senderWeightBracket.value,
                parcelType = senderParcelType.value.id,
                deliveryOption = senderDeliveryOption.value,
                price = totalPrice,
                paymentMethod = senderPaymentMethod.value,
                status = "PENDING",
                pickupX = pickupLandmark.x,
                pickupY = pickupLandmark.y,
                pickupLat = pLat.first,
                pickupLng = pLat.second,
                dropoffLat = dLat.first,
                dropoffLng = dLat.second,
                scheduledPickupTime = scheduledTime
            )
            val requestId = repository.insertRequest(request)
            // Side effect: persist latest sender profile details
            saveSenderProfile()

            // Form fields change only after insertRequest returns an id; if it throws, the rest of
            // this block is skipped and the inputs stay as entered.
            lastBookedId.value = requestId
            recipientNameInput.value = "" // clear field
            recipientPhoneInput.value = ""

            // Send immediate confirmation notification
            val confirmAlert = NotificationAlert(
                title = "📦 Order confirmed",
                message = "Your shipment #$requestId ($pickup → $dropoff) is booked. We'll notify you when a courier accepts it.",
                statusTag = "CONFIRMED"
            )
            repository.insertNotification(confirmAlert)
            // May suspend until slow collectors receive it, which delays the follow-up launch and
            // later steps.
            _latestAlert.emit(confirmAlert)

            // Launch the follow-up work for this booking in parallel
            launch {
                bookDeliveryFollowUp(
                    pickup,
                    dropoff,
                    totalPrice,
                    pLat.first,
                    pLat.second,
                    dLat.first,
                    dLat.second,
                    requestId
                )
            }

            // Safe to reset here because scheduledTime was captured earlier and is still used for
            // the message text.
            senderScheduledPickupTime.value = null // reset selector after booking

            val systemWelcomeMsgText = if (scheduledTime != null) {
                "Request received for scheduled pickup. Appointment set for $scheduledTime. Searching for matches near Kouba area..."
            } else {
                "Request received. Searching for matches near Kouba area..."
            }

            val sysMsg = ChatMessage(
                requestId = requestId,
                senderRole = "SYSTEM",
                senderName = "System Logistics Dispatcher",
                text = systemWelcomeMsgText
            )
            repository.insertChatMessage(sysMsg)

            val alert = NotificationAlert(
                title = "📦 Order Registered",
                message = "Your shipment request #$requestId to $dropoff is registered successfully.",
                statusTag = "PENDING"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

}
