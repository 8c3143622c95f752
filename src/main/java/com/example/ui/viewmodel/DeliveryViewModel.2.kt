package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierJobsApi
import com.example.api.RemoteTariffs
import com.example.api.TariffsApi
import com.example.data.local.AppDatabase
import com.example.data.model.AdminSettings
import com.example.data.repository.DeliveryRepository
import com.example.util.Notifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DeliveryRepository

    val senderScheduledPickupTime = MutableStateFlow("")

    val lastBookedId = MutableStateFlow<Long?>(null)

    // Transit progress by request id.
    val transitProgress: StateFlow<Map<Long, Float>> = MutableStateFlow(emptyMap())

    // Courier ratings by courier id.
    val courierRatings: StateFlow<Map<Long, Double>> = MutableStateFlow(emptyMap())

    /**
     * Fetches tariffs from the backend and persists them locally, overriding the stored admin
     * settings. Runs right away and then hourly, while the ViewModel is alive — silently keeps the
     * stored values when the fetch fails.
     */
    private fun syncTariffsFromBackend() {
        viewModelScope.launch {
            while (true) {
                TariffsApi.fetch().onSuccess { remote ->
                    val current = repository.getSettings()
                    // With no stored settings, the defaults are used and only the remote tariff
                    // fields are overlaid; other fields keep their stored or default values.
                    val base = current ?: AdminSettings()
                    val refreshed = base.copy(
                        basePrice = remote.basePrice,
                        pricePerKm = remote.pricePerKm,
                        includedKm = remote.includedKm,
                        multiplierUnder1kg = remote.multUnder1kg,
                        multiplier1to5kg = remote.mult1to5kg,
                        multiplier5to10kg = remote.mult5to10kg,
                        multiplierOver10kg = remote.multOver10kg,
                        areaRadiusKm = remote.areaRadiusKm
                    )
                    // An unchanged result skips the write, so the hourly pass adds no database
                    // traffic when tariffs match.
                    if (refreshed != base) repository.updateSettings(refreshed)
                }
                // The wait comes after the fetch: the first sync runs at once, and a failed fetch
                // waits the full hour (3,600,000 ms).
                delay(60L * 60L * 1000L) // hourly
            }
        }
    }

    /** Publishes tariffs to the backend. Returns true on success. */
    suspend fun publishTariffs(adminToken: String, settings: AdminSettings): Boolean {
        val remote = RemoteTariffs(
            basePrice = settings.basePrice,
            pricePerKm = settings.pricePerKm,
            includedKm = settings.includedKm,
            multUnder1kg = settings.multiplierUnder1kg,
            mult1to5kg = settings.multiplier1to5kg,
            mult5to10kg = settings.multiplier5to10kg,
            multOver10kg = settings.multiplierOver10kg,
            areaRadiusKm = settings.areaRadiusKm
        )
        // Only success or failure is reported; the failure cause is dropped.
        return TariffsApi.publish(adminToken, remote).isSuccess
    }

    /**
     * Reports the phone's GPS position to the backend for every locally-known shipment that's
     * currently IN_TRANSIT (=picked up by a courier), roughly every 15 seconds. No-op when the
     * shipment isn't backend-tracked.
     */
    private fun startCourierLocationLoop() {
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                // The wait sits at the top of the loop so every `continue` below still pauses 15 s
                // instead of spinning.
                delay(15_000L)
                val app = getApplication<Application>()
                if (!com.example.ui.util.hasLocationPermission(app)) continue
                // Only report for the courier who's actually logged in — never when no courier (or a
                // different driver) is signed in.
                val myId = privacySettings.value.registeredCourierId ?: continue
                val targets = allRequests.value.filter {
                    it.status == "IN_TRANSIT" && it.backendId != null && it.driverId == myId
                }
                if (targets.isEmpty()) continue
                // One position fix is shared by all matching shipments in this pass.
                val pos = com.example.ui.util.currentLatLng(app) ?: continue
                // A request without a backend id is skipped without ending the loop.
                targets.forEach { req ->
                    CourierJobsApi.reportLocation(req.backendId ?: return@forEach, pos.first, pos.second)
                }
            }
        }
    }

    // Pending request ids we've already nudged the sender about, so each fires once.
    private val remindedPendingOrders = mutableSetOf<Long>()

    /**
     * Sender-side reminder: while a shipment the sender queued sits un-accepted for 2+ minutes,
     * push a local notification. Fires at most once per request.
     */
    private fun startSenderPendingReminder() {
        viewModelScope.launch(Dispatchers.IO) {
            // With a 120 s threshold and 60 s polling, a reminder fires about 2 to 3 minutes after
            // the request's timestamp.
            delay(60_000L)
            val thresholdMs = 120_000L
            while (true) {
                val now = System.currentTimeMillis()
                val due = allRequests.value.filter {
                    it.status == "PENDING" && (now - it.timestamp) > thresholdMs && it.id !in remindedPendingOrders
                }
                due.forEach { req ->
                    remindedPendingOrders.add(req.id)
                    Notifier.remindSenderPending(
                        getApplication(),
                        req.id.toInt(),
                        "⏳ Still looking for a courier",
                        "Your shipment #${req.id} (${req.pickupAddress} → ${req.dropoffAddress}) is still waiting to be picked up."
                    )
                }
                // Forget reminders for requests that no longer exist so the set stays small.
                remindedPendingOrders.retainAll(allRequests.value.map { it.id }.toSet())
                delay(60_000L)
            }
        }
    }

    /**
     * Kept after the property declarations because initializers run in textual order, so the
     * repository and remindedPendingOrders exist before any loop touches them.
     */
    init {
        val requestDao = AppDatabase.getDatabase(application).deliveryRequestDao()
        repository = DeliveryRepository(requestDao)
        startSenderPendingReminder()
        startCourierLocationLoop()
        syncTariffsFromBackend()
    }
}
