package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.DriverProfile
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: DeliveryRepository

    private var simulationJob: Job? = null

    // Clears all requests and re-seeds the three demo drivers
    fun resetSystem() {
        // The clear and the three inserts run in order inside one coroutine, so the drivers are
        // seeded only after the requests are gone. Drivers already stored are not cleared here.
        viewModelScope.launch {
            repository.clearRequests()
            repository.insertDriver(
                DriverProfile(
                    id = 101,
                    name = "Demo Driver A",
                    phone = "+213 000 00 00 01",
                    vehicleType = "Motorcycle",
                    status = "ONLINE",
                    rating = 4.8f,
                    earningsToday = 1500.0,
                    earningsTotal = 4320.0
                )
            )
            repository.insertDriver(
                DriverProfile(
                    id = 102,
                    name = "Demo Driver B",
                    phone = "+213 000 00 00 02",
                    vehicleType = "Car",
                    status = "ONLINE",
                    rating = 4.9f,
                    earningsToday = 2800.0,
                    earningsTotal = 8750.0
                )
            )
            repository.insertDriver(
                DriverProfile(
                    id = 103,
                    name = "Demo Driver C",
                    phone = "+213 000 00 00 03",
                    vehicleType = "Van",
                    status = "OFFLINE",
                    rating = 4.7f,
                    earningsToday = 0.0,
                    earningsTotal = 12500.0
                )
            )
        }
    }

    // --- Privacy and Preferences Settings ---
    fun updatePrivacySettings(settings: UserPrivacySettings) {
        // Fire-and-forget: the call returns before the write finishes, and viewModelScope cancels
        // unfinished work when the ViewModel is cleared.
        viewModelScope.launch {
            repository.updatePrivacySettings(settings)
        }
    }

    fun setLanguage(lang: String) {
        viewModelScope.launch {
            // Falls back to default settings when none are stored yet. copy() changes only the
            // language and keeps every other stored setting.
            val current = repository.getPrivacySettings() ?: UserPrivacySettings()
            repository.updatePrivacySettings(current.copy(language = lang))
        }
    }

    // --- Notification Interactions ---
    fun markNotificationAsRead(id: Long) {
        viewModelScope.launch {
            repository.markNotificationAsRead(id)
        }
    }

    fun markAllNotificationsAsRead() {
        viewModelScope.launch {
            repository.markAllNotificationsAsRead()
        }
    }

    fun deleteNotification(id: Long) {
        viewModelScope.launch {
            repository.deleteNotification(id)
        }
    }

    fun clearAllNotifications() {
        viewModelScope.launch {
            repository.clearAllNotifications()
        }
    }

    // Manual trigger for a simulated notification
    fun triggerSimulatedNotification(title: String, message: String, type: String = "SYSTEM") {
        viewModelScope.launch {
            simulateNotification(title, message, type)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Null-safe, so this does nothing if no simulation job was started.
        simulationJob?.cancel()
    }

    private companion object

    /**
     * lat and lng are 0.0 when they are not passed.
     */
    data class Landmark(
        val name: String,
        val x: Float,
        val y: Float,
        val desc: String,
        val lat: Double = 0.0,
        val lng: Double = 0.0
    )
}
