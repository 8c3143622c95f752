package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierJobsApi
import com.example.api.DeliveryReportApi
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import com.example.ui.util.haversineKm
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    // Transit progress for each active delivery, keyed by request id
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())
    /**
     * Must be assigned before any method here runs; otherwise access throws.
     */
    lateinit var repository: DeliveryRepository

    private lateinit var allRequests: StateFlow<List<DeliveryRequest>>

    private lateinit var privacySettings: StateFlow<UserPrivacySettings>

    /** Remaining distance from the courier's position to the drop-off (see
     *  [haversineKm]); null when either position is unknown. */
    fun remainingKm(request: DeliveryRequest): Double? {
        val cLat = request.courierLat ?: return null
        val cLng = request.courierLng ?: return null
        val dLat = request.dropoffLat ?: return null
        val dLng = request.dropoffLng ?: return null
        return haversineKm(cLat, cLng, dLat, dLng)
    }

    /** Cancel a shipment from either side; does nothing once it is
     *  DELIVERED or CANCELLED. */
    fun cancelDelivery(requestId: Long, byRole: String) {
        viewModelScope.launch {
            val req = repository.getRequestById(requestId) ?: return@launch
            if (req.status == "DELIVERED" || req.status == "CANCELLED") return@launch

            val backendId = req.backendId
            // The courier gives back a job that is still ASSIGNED: withdraw it
            // on the backend and remove the local copy. If the withdrawal fails,
            // fall through to a regular cancellation.
            if (byRole == "COURIER" && req.status == "ASSIGNED" && backendId != null) {
                val withdrawn = CourierJobsApi.withdraw(backendId)
                if (withdrawn.isSuccess) {
                    // The local row is deleted rather than marked CANCELLED, so the cancellation
                    // chat message and alert below are skipped.
                    repository.deleteRequest(req)
                    val refused = NotificationAlert(
                        title = "↩️ Course rendue",
                        body = "La course ${req.pickupAddress} → ${req.dropoffAddress} est de nouveau proposée aux autres livreurs.",
                        iconType = "SYSTEM"
                    )
                    repository.insertNotification(refused)
                    _latestAlert.emit(refused)
                    return@launch
                }
            }

            // The local status changes before the backend is told, so the UI shows the
            // cancellation even if the backend call fails.
            repository.updateRequest(req.copy(status = "CANCELLED"))
            // Drops the progress entry so no stale value stays for a cancelled request.
            _transitProgress.update { it - requestId }

            // Propagate the cancellation to the backend
            if (backendId != null) {
                // Child of the outer launch, so the local status, chat message and alert don't
                // wait for the backend call to finish.
                launch { cancelBackendJob(backendId) }
            }

            val who = if (byRole == "COURIER") "the courier" else "the sender"
            repository.insertChatMessage(
                ChatMessage(requestId = requestId, senderId = "SYSTEM",
                    senderName = "Logistics System", content = "Shipment cancelled by $who.")
            )
            val alert = NotificationAlert(
                title = "🚫 Shipment cancelled",
                body = "Shipment #$requestId (${req.pickupAddress} → ${req.dropoffAddress}) was cancelled by $who.",
                iconType = "CANCELLED"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

    suspend fun syncCourierActiveJobs() {
        val settings = privacySettings.value
        // Nothing is synced until a courier id is registered.
        val courierId = settings.registeredCourierId ?: return

        // Reads a snapshot of the list: only this courier's jobs that have a backend id and are
        // not DELIVERED or CANCELLED.
        val activeLocal = allRequests.value.filter { req ->
            req.backendId != null && req.driverId == courierId && req.status != "DELIVERED" && req.status != "CANCELLED"
        }

        for (req in activeLocal) {
            // The filter guarantees a backend id; this binds it as non-null for the call.
            val backendId = req.backendId ?: continue
            val remote = DeliveryReportApi.status(backendId)
            // A null remote status leaves the local job unchanged; only an explicit remote
            // CANCELLED changes it.
            if (remote != null && remote.status == "CANCELLED") {
                repository.updateRequest(req.copy(status = "CANCELLED"))
                _transitProgress.update { it - req.id }

                val alert = NotificationAlert(
                    title = "🚫 Job cancelled",
                    body = "Shipment #${req.id} (${req.pickupAddress} → ${req.dropoffAddress}) was cancelled by the sender.",
                    iconType = "CANCELLED"
                )
                repository.insertNotification(alert)
                _latestAlert.emit(alert)
            }
        }
    }
    /**
     * Must be assigned before an alert is emitted.
     */
    private lateinit var _latestAlert: MutableSharedFlow<NotificationAlert>
}
