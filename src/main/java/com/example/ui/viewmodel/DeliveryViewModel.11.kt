package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AdminSettings
import com.example.data.repository.DeliveryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeliveryViewModel(
    application: Application,
    private val repository: DeliveryRepository
) : AndroidViewModel(application) {

    // --- Active Selectors ---
    private val _activeCustomerId = MutableStateFlow(1L)
    val activeCustomerId: StateFlow<Long> = _activeCustomerId.asStateFlow()

    private val _activeDriverId = MutableStateFlow(1L)
    val activeDriverId: StateFlow<Long> = _activeDriverId.asStateFlow()

    // --- Real-time Tracking ---
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap()) // deliveryId -> Float (0.0 to 1.0)
    val transitProgress: StateFlow<Map<Long, Float>> = _transitProgress.asStateFlow()

    // Dynamic interactive map properties
    private val _isTracking = MutableStateFlow<Long?>(null) // Holds IN_TRANSIT delivery ID for Live Map
    val isTracking: StateFlow<Long?> = _isTracking.asStateFlow()

    // Scanner supervision log
    val scannerLogs = MutableStateFlow<List<ViolationAlert>>(emptyList())

    // Coroutine for simulation loop
    private var simulationJob: Job? = null
    private var discoveryJob: Job? = null

    data class Landmark(
        val name: String,
        val x: Float,
        val y: Float,
        val icon: String // Emojis representing neighborhoods
    )

    // Every 1.2s advances each tracked local delivery by 10% and moves its courier
    // between the pickup and dropoff landmarks.
    private fun startTransitSimulationLoop() {
        simulationJob = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                delay(1200L)
                val progressMap = _transitProgress.value
                if (progressMap.isEmpty()) continue
                // This walks the snapshot read above. Ids added during the pass are picked up on
                // the next tick.
                for ((deliveryId, progress) in progressMap) {
                    val request = repository.getRequestById(deliveryId)
                    // Only IN_TRANSIT requests with a null backendId move. Any other tracked id
                    // keeps its stored progress and is checked again on each tick.
                    if (request != null && request.status == "IN_TRANSIT" && request.backendId == null) {
                        val newProgress = progress + 0.1f
                        // Overshoot is clamped: 0.95 + 0.1 = 1.05 is stored as 1.0, and the
                        // courier is placed exactly on the dropoff. While the status stays
                        // IN_TRANSIT, each later tick writes 1.0 and the dropoff point again.
                        if (newProgress >= 1.0f) {
                            _transitProgress.update { it + (deliveryId to 1.0f) }
                            // An address matching no landmark falls back to the first or second
                            // entry, so landmarks needs at least two items.
                            val pickup = landmarks.find { it.name == request.pickupAddress } ?: landmarks[0]
                            val dropoff = landmarks.find { it.name == request.dropoffAddress } ?: landmarks[1]
                            val updated = request.copy(courierX = dropoff.x, courierY = dropoff.y)
                            repository.updateRequest(updated)
                        } else {
                            val pickup = landmarks.find { it.name == request.pickupAddress } ?: landmarks[0]
                            val dropoff = landmarks.find { it.name == request.dropoffAddress } ?: landmarks[1]
                            // Linear interpolation: pickup x 0, dropoff x 100, progress 0.3 gives
                            // x 30.
                            val currentX = pickup.x + (dropoff.x - pickup.x) * newProgress
                            val currentY = pickup.y + (dropoff.y - pickup.y) * newProgress
                            _transitProgress.update { it + (deliveryId to newProgress) }
                            val updated = request.copy(courierX = currentX, courierY = currentY)
                            repository.updateRequest(updated)
                        }
                    }
                }
            }
        }
    }

    fun sendMessage(deliveryId: Long, text: String, senderRole: String) {
        viewModelScope.launch {
            repository.sendMessage(deliveryId, text, senderRole)
        }
    }

    fun updateAdminRules(settings: AdminSettings) {
        viewModelScope.launch {
            repository.updateSettings(settings)
        }
    }

    fun executePayout(driverId: Long) {
        viewModelScope.launch {
            val driver = repository.getDriverById(driverId)
            if (driver != null) {
                // Earnings reset to zero and are subtracted from the wallet: balance 50 and
                // earnings 20 become balance 30 and earnings 0.
                val updated = driver.copy(
                    earningsToday = 0.0,
                    walletBalance = driver.walletBalance - driver.earningsToday
                )
                repository.updateDriver(updated)
            }
        }
    }

}
