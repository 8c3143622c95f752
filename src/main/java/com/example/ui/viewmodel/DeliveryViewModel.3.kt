package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierJobsApi
import com.example.api.DeliveryReportApi
import com.example.data.model.AdminSettings
import com.example.data.model.DeliveryRequest
import com.example.data.model.ParcelType
import com.example.data.repository.DeliveryRepository
import com.example.push.PushRegistrar
import com.example.ui.util.haversineKm
import com.example.util.Notifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DeliveryRepository

    private val prefs = application.getSharedPreferences("delivro_prefs", Context.MODE_PRIVATE)

    // Multi-role state
    private val _currentRole = MutableStateFlow("SENDER")
    private val hasSavedSenderProfile = MutableStateFlow(
        prefs.contains("sender_name") && prefs.getString("sender_name", "").orEmpty().isNotBlank()
    )
    private val isSenderRegistered = MutableStateFlow(true)

    private val senderPickupLatLng = MutableStateFlow(Pair(24.7136, 46.6753))
    private val senderDropoffLatLng = MutableStateFlow(Pair(24.8186, 46.7753))
    private val senderNameInput = MutableStateFlow(prefs.getString("sender_name", "Sample Sender").orEmpty())
    private val senderPhoneInput = MutableStateFlow(prefs.getString("sender_phone", "+000 00 000 0000").orEmpty())

    // Admin delivery price model
    private val adminSettings: StateFlow<AdminSettings> = MutableStateFlow(AdminSettings())

    private companion object

    // Every four minutes, reminds a registered courier who has no job underway
    // how many deliveries are waiting to be accepted.
    private fun startCourierPendingReminder() {
        // The loop ends only when viewModelScope is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                delay(240_000)
                // With no registered courier the cycle is skipped but the loop keeps running. The
                // delay comes first, so the earliest reminder is four minutes after start.
                val courierId = privacySettings.value.registeredCourierId ?: continue
                // Skip while the courier has a job underway.
                val busy = allRequests.value.any {
                    it.driverId == courierId &&
                        (it.status == "ASSIGNED" || it.status == "IN_TRANSIT")
                }
                if (busy) continue
                // A failed fetch is treated like an empty list, and nothing is shown this cycle.
                val pending = CourierJobsApi.fetchPending().getOrNull() ?: continue
                if (pending.isEmpty()) continue
                val n = pending.size
                Notifier.remindCourierPending(
                    getApplication<Application>(),
                    title = "🛵 $n ${if (n == 1) "delivery" else "deliveries"} waiting",
                    text = "${if (n == 1) "A job is" else "$n jobs are"} waiting to be accepted " +
                        "near you. Open Delivro to pick ${if (n == 1) "it" else "one"} up.",
                )
            }
        }
    }

    fun setRole(role: String) {
        _currentRole.value = role
    }

    fun saveSenderProfile() {
        val name = senderNameInput.value.trim()
        val phone = senderPhoneInput.value.trim()
        prefs.edit().putString("sender_name", name).putString("sender_phone", phone).apply()
        // Blank values are still written, but the profile counts as saved only with a non-blank
        // name.
        hasSavedSenderProfile.value = name.isNotBlank()
        // Push registration uses the phone the sender typed.
        if (phone.isNotBlank()) {
            PushRegistrar.register(getApplication<Application>(), "SENDER", phone)
        }
    }

    fun clearSenderProfile() {
        // sender_registered is left as is; clearing the profile does not undo registration.
        prefs.edit().remove("sender_name").remove("sender_phone").apply()
        senderNameInput.value = ""
        senderPhoneInput.value = ""
        hasSavedSenderProfile.value = false
    }

    fun registerSender(fullName: String, phone: String) {
        val name = fullName.trim()
        val ph = phone.trim()
        // Unlike saveSenderProfile, this also sets the sender_registered flag.
        prefs.edit().putString("sender_name", name).putString("sender_phone", ph)
            .putBoolean("sender_registered", true).apply()
        senderNameInput.value = name
        senderPhoneInput.value = ph
        hasSavedSenderProfile.value = name.isNotBlank()
        isSenderRegistered.value = true
        // Sync the registration in the background.
        viewModelScope.launch { syncSenderRegistration(ph, name) }
    }

    fun resetSenderRegistration() {
        // Name and phone stay stored; only the registered flag is cleared.
        prefs.edit().putBoolean("sender_registered", false).apply()
        isSenderRegistered.value = false
    }

    // Delivery price from distance, weight and delivery option
    fun calculateCurrentPrice(
        pickupName: String,
        dropoffName: String,
        weight: String,
        option: String
    ): Double {
        // Approximate the driving route as 30% longer than the straight-line haversine distance
        val (pickupLat, pickupLng) = senderPickupLatLng.value
        val (dropoffLat, dropoffLng) = senderDropoffLatLng.value
        // This value already includes the 1.3 road factor, so includedKm and pricePerKm apply to
        // the estimated route, not the straight line.
        val haversineDistance = haversineKm(
            pickupLat, pickupLng,
            dropoffLat, dropoffLng
        ) * 1.3

        val s = adminSettings.value
        val base = s.basePrice
        // Routes no longer than includedKm cost only the base price; the clamp keeps distanceCost
        // from going negative.
        val distanceCost = s.pricePerKm * (haversineDistance - s.includedKm).coerceAtLeast(0.0)

        // Weight multiplier (admin-set)
        val weightMult = when (weight) {
            "<1kg" -> s.multiplierUnder1kg
            "1-5kg" -> s.multiplier1to5kg
            "5-10kg" -> s.multiplier5to10kg
            else -> s.multiplierOver10kg
        }

        // Delivery option add-on
        val optionAdd = when (option) {
            "Express" -> 200.0
            "Same-Day" -> 100.0
            else -> 0.0
        }

        // Math.rint rounds half to even at the rounding step below, so 465 becomes 460 while 475
        // becomes 480.
        val subTotal = base + distanceCost
        // The weight multiplier scales only base plus distance; the option add-on is added
        // afterwards, unscaled. For example, a 10 km straight line becomes 13 km; with base 100,
        // pricePerKm 10 and includedKm 5, the subtotal is 180. A multiplier of 1.5 gives 270, and
        // Express brings it to 470.
        val totalPrice = (subTotal * weightMult) + optionAdd

        // Round to the nearest 10
        return Math.rint(totalPrice / 10.0) * 10.0
    }

    // Restaurant orders use the FOOD_BOX parcel type
    private fun isRestaurantJob(request: DeliveryRequest) =
        request.parcelType == "FOOD_BOX"

    // Copies the sender's deliveries from the backend into the local repository,
    // skipping restaurant orders and deliveries that are already stored.
    suspend fun pullSenderDeliveries(senderPhone: String) {
        // A blank phone returns before any network call.
        if (senderPhone.isBlank()) return
        val remote = DeliveryReportApi.myDeliveries(senderPhone)
        for (r in remote) {
            // Same test as isRestaurantJob.
            if (r.parcelType == "FOOD_BOX") continue
            // Deduplicates by backend id, so repeated pulls never insert the same delivery twice.
            if (repository.getRequestByBackendId(r.id) != null) continue
            repository.insertRequest(
                DeliveryRequest(
                    senderName = r.senderName,
                    recipientName = r.recipientName,
                    recipientPhone = r.recipientPhone,
                    pickupAddress = r.pickupAddress,
                    dropoffAddress = r.dropoffAddress,
                    senderPhone = "",
                    parcelType = r.parcelType.ifBlank { ParcelType.DEFAULT.id },
                    deliveryOption = "Standard",
                    priceAmount = r.price,
                    paymentMethod = "Cash On Delivery (COD)",
                    status = r.status,
                    assignedCourier = r.assignedCourier,
                    backendJobId = r.id,
                    pickupLat = r.pickupLat,
                    pickupLng = r.pickupLng,
                    dropoffLat = r.dropoffLat,
                    dropoffLng = r.dropoffLng,
                    courierLat = r.courierLat,
                    courierLng = r.courierLng,
                    createdAt = r.createdAtMillis,
                )
            )
        }
    }

}
