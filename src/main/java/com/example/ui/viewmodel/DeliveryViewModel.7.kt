package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.NetworkJob
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.ParcelType
import com.example.data.repository.DeliveryRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DeliveryRepository

    /**
     * With no replay, an alert emitted while nothing collects is dropped; the stored notification
     * row still keeps it. Up to five alerts can wait for slow collectors before emit suspends.
     */
    private val _latestAlert = MutableSharedFlow<NotificationAlert>(extraBufferCapacity = 5)

    private companion object

    fun acceptRequest(requestId: Long, driverId: Long) {
        viewModelScope.launch {
            // A missing request or driver ends the call without any update, message or alert.
            val req = repository.getRequestById(requestId) ?: return@launch
            val driver = repository.getDriverById(driverId) ?: return@launch

            // Assign the driver
            val updated = req.copy(
                status = "ASSIGNED",
                driverId = driver.id,
                driverName = driver.name,
                driverPhone = driver.phone
            )
            repository.updateRequest(updated)

            // Broadcast system notification chat
            repository.insertChatMessage(
                ChatMessage(
                    requestId = requestId,
                    senderType = "SYSTEM",
                    senderName = "System",
                    message = "${driver.name} (Rider #$driverId) has accepted your courier order!"
                )
            )

            // Alert the user
            val alert = NotificationAlert(
                title = "🏍️ Courier Assigned",
                message = "Driver ${driver.name} accepted your shipment #$requestId. They're on their way to pick up the package!",
                status = "ASSIGNED"
            )
            repository.insertNotification(alert)
            // Emitted only after the notification is stored, so the persisted row exists before
            // collectors see it.
            _latestAlert.emit(alert)
        }
    }

    /** Upsert a feed job as an ASSIGNED row for the given driver. */
    fun acceptNetworkJob(job: NetworkJob, driver: DriverProfile) {
        viewModelScope.launch {
            // Jobs are matched by backend id, so accepting the same feed job twice updates one row
            // instead of adding a second.
            val existing = repository.getRequestByBackendId(job.id)
            if (existing != null) {
                // Delivered or cancelled rows are never reopened or reassigned. A repeat accept
                // for them does nothing.
                if (existing.status == "DELIVERED" || existing.status == "CANCELLED") return@launch
                // Stored coordinates take priority. Job coordinates only fill the ones that are
                // null.
                val updated = existing.copy(
                    status = "ASSIGNED",
                    driverId = driver.id,
                    driverName = driver.name,
                    driverPhone = driver.phone,
                    pickupLat = existing.pickupLat ?: job.pickupLat,
                    pickupLng = existing.pickupLng ?: job.pickupLng,
                    dropoffLat = existing.dropoffLat ?: job.dropoffLat,
                    dropoffLng = existing.dropoffLng ?: job.dropoffLng
                )
                repository.updateRequest(updated)
                return@launch
            }

            // The weight is taken from the parcel type's bracket, not from the job.
            val parcelType = ParcelType.fromId(job.parcelType)
            // The returned value is used as the request id for the chat message.
            val inserted = repository.insertRequest(
                DeliveryRequest(
                    senderName = job.senderName,
                    recipientName = job.recipientName,
                    recipientPhone = job.recipientPhone,
                    pickupLocation = job.pickup,
                    dropoffLocation = job.dropoff,
                    weight = parcelType.weightBracket,
                    parcelType = job.parcelType,
                    packaging = "Standard",
                    price = job.price,
                    paymentMethod = "Cash On Delivery (COD)",
                    status = "ASSIGNED",
                    driverId = driver.id,
                    driverName = driver.name,
                    driverPhone = driver.phone,
                    backendJobId = job.id,
                    pickupLat = job.pickupLat,
                    pickupLng = job.pickupLng,
                    dropoffLat = job.dropoffLat,
                    dropoffLng = job.dropoffLng
                )
            )

            // FOOD_BOX jobs get no system chat message. All other parcel types get one tied to the
            // new row.
            if (job.parcelType != "FOOD_BOX") {
                repository.insertChatMessage(
                    ChatMessage(
                        requestId = inserted,
                        senderType = "SYSTEM",
                        senderName = "System Logistics Dispatcher",
                        message = "${driver.name} accepted this job. Pickup at ${job.pickup}, drop off at ${job.dropoff}."
                    )
                )
            }

            val alert = NotificationAlert(
                title = "🏍️ Job accepted",
                message = "You took a delivery from ${job.pickup} to ${job.dropoff}. It's now in your active jobs.",
                status = "ASSIGNED"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

}
