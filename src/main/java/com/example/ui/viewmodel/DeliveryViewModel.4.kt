package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.example.api.DeliveryReportApi
import com.example.data.local.*
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.data.repository.DeliveryRepository
import com.example.ui.util.haversineKm
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The migrations chain versions 1 through 13. A version with no path here falls through to
     * destructive migration, which drops the stored requests and notifications.
     */
    private val database = Room.databaseBuilder(
        application,
        DeliveryDatabase::class.java,
        "delivery_speed_db"
    )
        .addMigrations(
            Migration_1_2,
            Migration_2_3,
            Migration_3_4,
            Migration_4_5,
            Migration_5_6,
            Migration_6_7,
            Migration_7_8,
            Migration_8_9,
            Migration_9_10,
            Migration_10_11,
            Migration_11_12,
            Migration_12_13
        )
        .fallbackToDestructiveMigration()
        .build()

    val repository = DeliveryRepository(
        context       = application,
        requestDao    = database.deliveryRequestDao(),
        notificationDao = database.notificationDao()
    )

    private val arrivingNotified = mutableSetOf<Long>()

    private val _courierLat = MutableStateFlow<Double?>(null)
    val courierLat: StateFlow<Double?> = _courierLat

    private val _courierLng = MutableStateFlow<Double?>(null)
    val courierLng: StateFlow<Double?> = _courierLng

    // Live transit progress (0.0 → 1.0) per request
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())
    val transitProgress: StateFlow<Map<Long, Float>> = _transitProgress

    // Latest courier rating per request, as reported by the backend
    private val _courierRatings = MutableStateFlow<Map<Long, Double>>(emptyMap())

    // Status rank — higher = more advanced in lifecycle
    private val statusRank = mapOf("PENDING" to 0, "ASSIGNED" to 1, "IN_TRANSIT" to 2, "DELIVERED" to 3, "CANCELLED" to 3)

    // Alert flow for new notifications
    private val _latestAlert = MutableSharedFlow<NotificationAlert>()
    val latestAlert: MutableSharedFlow<NotificationAlert> = _latestAlert

    val allRequests: StateFlow<List<DeliveryRequest>> =
        repository.allRequests
            .map { it }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())


    /** Sender polls backend for status updates + any courier cancellations. */
    suspend fun syncSenderOrderStatuses() {
        // Reads the cached snapshot. Before any collector has started, this is the empty initial
        // list, and nothing is synced.
        val activeRequests = allRequests.value.filter { req ->
            req.backendId != null && req.status != "DELIVERED" && req.status != "CANCELLED"
        }
        for (request in activeRequests) {
            val bId    = request.backendId ?: continue
            // A null status skips this request until the next poll. Nothing is written for it.
            val bStatus = DeliveryReportApi.status(bId) ?: continue
            val localRank   = statusRank[request.status] ?: 0
            val backendRank = statusRank[bStatus.status]  ?: 0

            // The courier dropped the order: the backend went back from ASSIGNED to PENDING.
            val isRevertAttempt = request.status == "ASSIGNED" && bStatus.status == "PENDING"
            // Status only moves forward by rank. Example: local ASSIGNED (1) and backend
            // IN_TRANSIT (2) adopts IN_TRANSIT, but backend PENDING (0) is taken only through the
            // revert case. DELIVERED and CANCELLED share rank 3, so neither replaces the other.
            // Unknown names count as 0.
            val finalStatus = if (backendRank > localRank || isRevertAttempt) bStatus.status else request.status

            val bLat    = bStatus.courierLat
            val bLng    = bStatus.courierLng
            // The rating is stored under the local id on every poll that carries one, even when
            // the row itself is unchanged.
            bStatus.courierRating?.let { rating ->
                _courierRatings.update { it + (request.id to rating) }
            }
            // Null courier fields from the backend count as "no change", so they never clear a
            // stored name or position except on revert.
            val noChange = finalStatus == request.status &&
                           (bStatus.assignedCourier == null || request.driverName == bStatus.assignedCourier) &&
                           (bLat == null || bLng == null || (request.courierLat == bLat && request.courierLng == bLng))
            // Always write when resetting ASSIGNED → PENDING so the local DB is cleared.
            if (!noChange || isRevertAttempt) {
                repository.updateRequest(request.copy(
                    status        = finalStatus,
                    driverName    = if (isRevertAttempt) null else bStatus.assignedCourier ?: request.driverName,
                    courierLat    = if (isRevertAttempt) null else bLat ?: request.courierLat,
                    courierLng    = if (isRevertAttempt) null else bLng ?: request.courierLng
                ))
            }

            // Notify sender when courier drops the package
            if (isRevertAttempt) {
                // This is the only alert for a revert. The status switch below has no PENDING
                // branch.
                NotificationAlert(
                    title     = "⚠️ Changement de livreur",
                    message   = "Le livreur de votre envoi #${request.id} s'est désisté — nous cherchons un autre livreur.",
                    status    = "PENDING"
                ).also { 
                    repository.insertNotification(it)
                    // With no replay or buffer, emit drops the alert when nothing is collecting,
                    // leaving only the stored copy. It suspends while a collector is still
                    // handling an earlier alert.
                    _latestAlert.emit(it)
                }
            }

            // Notify sender when status changes
            if (finalStatus != request.status) {
                when (finalStatus) {
                    "ASSIGNED" -> {
                        val courierName = bStatus.assignedCourier ?: "a courier"
                        NotificationAlert(
                            title     = "🏍️ Courier on the way",
                            message   = "Your shipment #${request.id} (${request.pickupAddress} → ${request.dropoffAddress}) was accepted by $courierName.",
                            status    = "ASSIGNED"
                        ).also { 
                            repository.insertNotification(it)
                            _latestAlert.emit(it)
                        }
                    }
                    "DELIVERED" -> {
                        _transitProgress.update { it - request.id }
                        NotificationAlert(
                            title     = "✅ Delivered",
                            message   = "Your shipment #${request.id} (${request.pickupAddress} → ${request.dropoffAddress}) has been delivered.",
                            status    = "DELIVERED"
                        ).also { 
                            repository.insertNotification(it)
                            _latestAlert.emit(it)
                        }
                    }
                    "CANCELLED" -> {
                        _transitProgress.update { it - request.id }
                        NotificationAlert(
                            title     = "🚫 Shipment cancelled",
                            message   = "Your shipment #${request.id} (${request.pickupAddress} → ${request.dropoffAddress}) was cancelled by the courier.",
                            status    = "CANCELLED"
                        ).also { 
                            repository.insertNotification(it)
                            _latestAlert.emit(it)
                        }
                    }
                }
            }

            // Update transit progress bar live from backend-tracked courier GPS
            val pLat = request.pickupLat;  val pLng = request.pickupLng
            val dLat = request.dropoffLat; val dLng = request.dropoffLng
            // Progress needs the courier position plus both endpoints. If any of them is missing,
            // the previous value stays.
            if (bLat != null && bLng != null && pLat != null && pLng != null && dLat != null && dLng != null) {
                val totalKm     = haversineKm(pLat, pLng, dLat, dLng)
                val remainingKm = haversineKm(bLat, bLng, dLat, dLng)
                val progress = when {
                    // Example: 10 km total with 4 km remaining gives 0.6. A courier farther out
                    // than the pickup gives a negative value, which is clamped to 0. Routes under
                    // 20 m skip the division.
                    totalKm > 0.02 -> (1.0 - remainingKm / totalKm).coerceIn(0.0, 1.0)
                    // For a route of 20 m or less, only DELIVERED shows full progress.
                    finalStatus == "DELIVERED" -> 1.0
                    else -> 0.0
                }.toFloat()
                val rid = request.id
                _transitProgress.update { it + (rid to progress) }
            }
        }
    }

}
