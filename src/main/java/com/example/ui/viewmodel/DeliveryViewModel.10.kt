package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierJobsApi
import com.example.data.model.DriverProfile
import com.example.data.repository.DeliveryRepository
import com.example.push.PushRegistrar
import kotlinx.coroutines.launch

class DeliveryViewModel(
    application: Application,
    private val repository: DeliveryRepository
) : AndroidViewModel(application) {

    // 15. Review & Ratings Operations
    fun submitReview(requestId: Long, rating: Int, reviewText: String) {
        viewModelScope.launch {
            val req = repository.getRequestById(requestId) ?: return@launch
            val updated = req.copy(rating = rating, reviewText = reviewText)
            repository.updateRequest(updated)

            val driverId = req.driverId
            if (driverId != null) {
                val driver = repository.getDriverById(driverId)
                // Read after updateRequest so the new rating can count toward the driver's
                // average.
                val ratedRequests = repository.getRatedDeliveriesForDriver(driverId)
                // The non-empty check prevents a zero divisor, which would store NaN as the driver
                // rating.
                if (driver != null && ratedRequests.isNotEmpty()) {
                    // toFloat before dividing keeps the fraction: ratings 5, 4 and 3 give 12 / 3 =
                    // 4.0, and 5 and 4 give 4.5 rather than 4.
                    val avgRating = ratedRequests.sumOf { it.rating }.toFloat() / ratedRequests.size
                    val updatedDriver = driver.copy(rating = avgRating)
                    repository.updateDriver(updatedDriver)
                }
            }

            // Only requests that came from the backend have a `backendId`; local-only entries skip.
            req.backendId?.let { bid ->
                launch { CourierJobsApi.rateCourier(bid, rating) }
            }
        }
    }

    fun rateSenderForDelivery(requestId: Long, stars: Int) {
        viewModelScope.launch {
            val req = repository.getRequestById(requestId) ?: return@launch
            // Local-only requests without a backendId send no sender rating.
            val bid = req.backendId ?: return@launch
            CourierJobsApi.rateSender(bid, stars)
        }
    }

    // 16. Driver Shift Operations
    fun updateDriver(driver: DriverProfile) {
        viewModelScope.launch {
            repository.updateDriver(driver)
            // Toggle the online push state only when this driver is the one the user
            // registered as courier; other driver slots have no registered device.
            val isMine = privacySettings.value.registeredCourierId == driver.id
            if (isMine) {
                // Any status other than exactly "ONLINE" sets the device offline.
                val isOnline = driver.status == "ONLINE"
                PushRegistrar.setOnline(getApplication(), isOnline)
            }
        }
    }
}
