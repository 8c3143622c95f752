package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.CourierCommission
import com.example.api.CourierJobsApi
import com.example.api.CourierReportApi
import com.example.api.DeliveryChatApi
import com.example.api.DeliveryExtras
import com.example.api.recipientFilledFrom
import com.example.api.isOffline
import com.example.api.DeliveryReportApi
import com.example.api.NetworkJob
import com.example.api.RegisterResult
import com.example.api.RemoteTariffs
import com.example.api.ServerRefusal
import com.example.api.TariffsApi
import com.example.data.model.AdminSettings
import com.example.data.model.AppConditions
import com.example.data.model.CancelQuote
import com.example.data.model.ChatMessage
import com.example.data.model.CityReach
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.ParcelType
import com.example.data.model.ReachState
import com.example.data.model.Strikes
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.CourierCommissionStore
import com.example.data.repository.CourierEarningsLedger
import com.example.data.repository.CourierEarningsLedgerStore
import com.example.data.repository.DeliveryExtrasStore
import com.example.data.repository.DeliveryRepository
import com.example.pairing.PairingManager
import com.example.push.PushRegistrar
import com.example.ui.util.haversineKm
import com.example.util.NotificationSound
import com.example.util.Notifier
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.LinkedHashSet
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds the sender form state and the repository streams, and starts push registration, seeding
 * and the background loops as soon as it is constructed.
 */
@HiltViewModel
class DeliveryViewModel @Inject constructor(
    application: Application,
    internal val repository: DeliveryRepository
) : AndroidViewModel(application) {

    /**
     * This stays null until a simulation has been started.
     */
    private var simulationJob: Job? = null

    // Assigned at the end of initialisation, after the background loops have been started.
    private val remindedPendingOrders: MutableSet<Long>
    /**
     * Assigned in the last init block. Equal ranks mean neither status is further along than the
     * other.
     */
    private val statusRank: Map<String, Int>

    // Known places: name, relative map position (x, y), description, latitude and longitude.
    val landmarks: List<Landmark> = listOf(
        Landmark("Kouba Central", 0.5f, 0.35f, "Central business district of Kouba, Algiers", 36.723, 3.09),
        Landmark("Universit\u00e9 de Kouba", 0.82f, 0.3f, "A vibrant student hub in Kouba, Algiers", 36.71, 3.098),
        Landmark("Garidi", 0.2f, 0.25f, "Garidi Residential Complexes", 36.73, 3.086),
        Landmark("Vieux Kouba", 0.35f, 0.7f, "Historic old sector of Kouba", 36.718, 3.085),
        Landmark("Ben Omar", 0.65f, 0.65f, "Active marketplace and streets in Kouba", 36.721, 3.096),
        Landmark("Jolie Vue", 0.21f, 0.51f, "Hilltop views & transport lines in Kouba", 36.715, 3.08),
        Landmark("Hydra", 0.15f, 0.15f, "Embassy and business district in Algiers", 36.746, 3.033),
        Landmark("El Biar", 0.3f, 0.1f, "Hillside urban centre of Algiers", 36.768, 3.029),
        Landmark("Bab El Oued", 0.45f, 0.05f, "Popular traditional seaside commune in Algiers", 36.794, 3.048),
        Landmark("Didouche Mourad", 0.55f, 0.15f, "Main shopping boulevard in central Algiers", 36.766, 3.053),
        Landmark("Sidi M'Hamed", 0.6f, 0.22f, "Bustling downtown sector of Algiers", 36.756, 3.056),
        Landmark("Cheraga", 0.1f, 0.4f, "Modern tech and administrative hub, Algiers west", 36.767, 2.956),
        Landmark("Dely Ibrahim", 0.25f, 0.45f, "Uptown business and residential district", 36.757, 2.999),
        Landmark("Dar El Be\u00efda", 0.9f, 0.55f, "Algiers International Airport & industrial zone", 36.713, 3.212),
        Landmark("Zeralda", 0.05f, 0.6f, "Seaside resort and tech town, far west", 36.715, 2.842),
        Landmark("Bir Mourad Ra\u00efs", 0.4f, 0.4f, "Key transport interchange and gateway commune", 36.733, 3.056),
        Landmark("Oran (West)", 0.1f, 0.85f, "Major western port city and commercial powerhouse", 35.697, -0.633),
        Landmark("Constantine (East)", 0.85f, 0.85f, "Historic eastern city of bridges and culture", 36.365, 6.6147),
        Landmark("Annaba (Far East)", 0.95f, 0.75f, "Key eastern port city and metallurgical hub", 36.9, 7.766),
        Landmark("Blida (Mitidja)", 0.35f, 0.9f, "The City of Roses, south of Algiers", 36.47, 2.829),
        Landmark("S\u00e9tif (High Plains)", 0.7f, 0.88f, "Industrial and high-altitude trade capital", 36.19, 5.413),
        Landmark("Tizi Ouzou (Kabylie)", 0.65f, 0.5f, "Heart of the cultural Kabylie mountain region", 36.712, 4.047),
        Landmark("B\u00e9ja\u00efa (Coast)", 0.75f, 0.4f, "Breathtaking gulf coast port with trade shipping", 36.755, 5.084)
    )

    // ── In-app notifications ─────────────────────────────────────────────
    private val _latestAlert = MutableSharedFlow<NotificationAlert>(extraBufferCapacity = 5)
    /**
     * There is no replay, so alerts emitted while nothing is collecting are dropped. Up to 5
     * undelivered alerts can be buffered for slow collectors before emitters suspend or tryEmit
     * fails.
     */
    val latestAlert: SharedFlow<NotificationAlert> = _latestAlert.asSharedFlow()

    // Active role of the user; starts as SENDER.
    private val _currentRole = MutableStateFlow("SENDER")
    val currentRole: StateFlow<String> = _currentRole

    // ── Sender profile, persisted in SharedPreferences ──────────────────
    private val prefs = application.getSharedPreferences("delivro_sender_profile", Context.MODE_PRIVATE)

    // True when a sender name has been saved.
    private val _hasSavedSenderProfile = MutableStateFlow(
        !prefs.getString("sender_name", "").isNullOrBlank()
    )
    /**
     * The initial value is read from preferences once, at construction.
     */
    val hasSavedSenderProfile: MutableStateFlow<Boolean> get() = _hasSavedSenderProfile

    // Registration flag as stored in preferences.
    private val _isSenderRegistered = MutableStateFlow(prefs.getBoolean("sender_registered", false))
    /**
     * The initial value is read from preferences once, at construction.
     */
    val isSenderRegistered: MutableStateFlow<Boolean> get() = _isSenderRegistered

    // Phone number saved with the sender profile, or empty.
    fun registeredSenderPhone(): String = prefs.getString("sender_phone", "") ?: ""

    // Last opened workspace route, stored so it can be restored.
    fun lastWorkspaceRoute(): String? = prefs.getString("last_workspace", null)
    /**
     * apply() writes to disk asynchronously and returns at once.
     */
    fun rememberWorkspace(route: String) = prefs.edit().putString("last_workspace", route).apply()

    // ── Parcel-dropoff request form state ────────────────────────────────
    private val _senderPickup = MutableStateFlow("Kouba Central")
    val senderPickup: MutableStateFlow<String> get() = _senderPickup
    private val _senderDropoff = MutableStateFlow("Ben Omar")
    val senderDropoff: MutableStateFlow<String> get() = _senderDropoff
    /**
     * The defaults are the lat/lng of the default labels: Kouba Central (36.723, 3.09) and Ben
     * Omar (36.721, 3.096).
     */
    private val _senderPickupLatLng = MutableStateFlow(36.723 to 3.090)
    val senderPickupLatLng: MutableStateFlow<Pair<Double, Double>> get() = _senderPickupLatLng
    private val _senderDropoffLatLng = MutableStateFlow(36.721 to 3.096)
    val senderDropoffLatLng: MutableStateFlow<Pair<Double, Double>> get() = _senderDropoffLatLng

    // Set once the pickup / dropoff has been chosen explicitly rather than left at the default.
    private val _pickupChosen = MutableStateFlow(false)
    val pickupChosen: MutableStateFlow<Boolean> get() = _pickupChosen
    private val _dropoffChosen = MutableStateFlow(false)
    val dropoffChosen: MutableStateFlow<Boolean> get() = _dropoffChosen

    /** Move the pickup point to the given place (marked as explicitly chosen). */
    fun setPickupLocation(label: String, lat: Double, lng: Double) {
        // These are three separate updates, so a collector may see the new label before the new
        // coordinates.
        _senderPickup.value = label
        _senderPickupLatLng.value = lat to lng
        _pickupChosen.value = true
    }

    /** Move the dropoff point to the given place (marked as explicitly chosen). */
    fun setDropoffLocation(label: String, lat: Double, lng: Double) {
        // These are three separate updates, so a collector may see the new label before the new
        // coordinates.
        _senderDropoff.value = label
        _senderDropoffLatLng.value = lat to lng
        _dropoffChosen.value = true
    }
    /**
     * This starts from the same DEFAULT as the parcel type, so the two agree before setParcelType
     * is ever called.
     */
    private val _senderWeightBracket = MutableStateFlow(ParcelType.DEFAULT.weightBracket)
    val senderWeightBracket: MutableStateFlow<String> get() = _senderWeightBracket
    private val _senderParcelType = MutableStateFlow(ParcelType.DEFAULT)
    val senderParcelType: MutableStateFlow<ParcelType> get() = _senderParcelType

    /** Set the parcel type and keep the weight bracket in lockstep. */
    fun setParcelType(type: ParcelType) {
        // The type is set first, then the bracket, so the bracket always ends up matching the last
        // type passed in.
        _senderParcelType.value = type
        _senderWeightBracket.value = type.weightBracket
    }
    private val _senderDeliveryOption = MutableStateFlow("Standard")
    val senderDeliveryOption: MutableStateFlow<String> get() = _senderDeliveryOption
    private val _senderPaymentMethod = MutableStateFlow("Cash On Delivery (COD)")
    val senderPaymentMethod: MutableStateFlow<String> get() = _senderPaymentMethod
    private val _senderNameInput = MutableStateFlow(prefs.getString("sender_name", "") ?: "")
    val senderNameInput: MutableStateFlow<String> get() = _senderNameInput
    private val _senderPhoneInput = MutableStateFlow(prefs.getString("sender_phone", "") ?: "")
    val senderPhoneInput: MutableStateFlow<String> get() = _senderPhoneInput
    private val _recipientNameInput = MutableStateFlow("")
    val recipientNameInput: MutableStateFlow<String> get() = _recipientNameInput
    private val _recipientPhoneInput = MutableStateFlow("")
    val recipientPhoneInput: MutableStateFlow<String> get() = _recipientPhoneInput

    private val _senderScheduledPickupTime = MutableStateFlow<String?>(null)
    val senderScheduledPickupTime: MutableStateFlow<String?> get() = _senderScheduledPickupTime
    /**
     * This stays null until a booking has been made.
     */
    private val _lastBookedId = MutableStateFlow<Long?>(null)
    val lastBookedId: MutableStateFlow<Long?> get() = _lastBookedId

    // Travel progress (0..1) per booking id.
    private val _transitProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())
    val transitProgress: StateFlow<Map<Long, Float>> get() = _transitProgress

    // Average rating per courier id.
    private val _courierRatings = MutableStateFlow<Map<Long, Double>>(emptyMap())
    val courierRatings: StateFlow<Map<Long, Double>> = _courierRatings

    /**
     * This block runs before the repository streams below are initialised, because Kotlin runs
     * initialisers in textual order.
     */
    init {
        // Registers push for the signed-in courier, or otherwise for the registered sender.
        viewModelScope.launch {
            // Null settings leave courierId null, which falls through to the sender branch.
            val settings = repository.getPrivacySettings()
            val courierId = settings?.registeredCourierId
            // A registered courier takes precedence over the sender. If the courier id has no
            // matching profile, nothing is registered and there is no fallback to the sender
            // phone.
            if (courierId != null) {
                val courier = repository.getDriverById(courierId)
                if (courier != null) {
                    PushRegistrar.register(
                        context = getApplication(),
                        role = "COURIER",
                        phone = courier.phone,
                        online = courier.status == "ONLINE"
                    )
                }
            } else {
                val senderPhone = registeredSenderPhone()
                // A blank or missing sender phone means no push registration at all.
                if (senderPhone.isNotBlank()) {
                    PushRegistrar.register(
                        context = getApplication(),
                        role = "SENDER",
                        phone = senderPhone
                    )
                }
            }
        }
    }

    // ── Live repository streams ─────────────────────────────────────────
    val allRequests: StateFlow<List<DeliveryRequest>> = repository.allRequests
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Like allRequests, the upstream stays active for 5 s after the last collector leaves, so a
     * brief UI recreation does not restart the query. Until the first emission the value is an
     * empty list.
     */
    val allDrivers: StateFlow<List<DriverProfile>> = repository.allDrivers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allNotifications: StateFlow<List<NotificationAlert>> = repository.allNotifications
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null emissions are skipped, so the value holds the last non-null settings, starting from
     * AdminSettings().
     */
    val adminSettings: StateFlow<AdminSettings> = repository.adminSettings
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AdminSettings())
    // User privacy / security settings; the defaults apply until the repository emits a value.
    val privacySettings: StateFlow<UserPrivacySettings> = repository.privacySettings
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserPrivacySettings())

    // ── Local stores kept beside the Room database ──────────────────────
    private val commissionStore = CourierCommissionStore(application)
    private val extrasStore = DeliveryExtrasStore(application)
    private val ledgerStore = CourierEarningsLedgerStore(application)

    // Delivery extras (schedule, fee payer, return...) by BACKEND id, as the server last sent them.
    private val _deliveryExtras = MutableStateFlow(extrasStore.all())
    val deliveryExtras: StateFlow<Map<Long, DeliveryExtras>> = _deliveryExtras

    /** The extras of a request, or null when it has no backend id or none were received. */
    fun extrasOf(request: DeliveryRequest): DeliveryExtras? =
        request.backendId?.let { _deliveryExtras.value[it] }

    // Commission previews by BACKEND id.
    private val _courierCommissions = MutableStateFlow(commissionStore.all())
    val courierCommissions: StateFlow<Map<Long, CourierCommission>> = _courierCommissions

    // Order ids already counted into the courier's earnings.
    private val _earningsLedger = MutableStateFlow(ledgerStore.load())
    val earningsLedger: StateFlow<CourierEarningsLedger> = _earningsLedger

    // Local ids of orders that support deleted on the server.
    private val _deletedBySupport = MutableStateFlow(
        prefs.getStringSet("deleted_by_support", emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
    )
    val deletedBySupport: StateFlow<Set<Long>> = _deletedBySupport

    // Local ids of the requests this sender booked on this device.
    private val _senderBookings = MutableStateFlow(
        prefs.getStringSet("sender_bookings", emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
    )
    val senderBookings: StateFlow<Set<Long>> = _senderBookings

    // Number of persons carried when the sender books a transport (0 = parcel).
    val senderNbPersons = MutableStateFlow(0)

    /** True once both ends of the route have been chosen. */
    val routeReady: Boolean get() = _pickupChosen.value && _dropoffChosen.value

    // Sender account answers (strikes, last verification).
    val senderStrikes = MutableStateFlow<Strikes?>(null)
    private val _accountInfo = MutableStateFlow<CourierJobsApi.VerifyInfo?>(null)
    val accountInfo: StateFlow<CourierJobsApi.VerifyInfo?> = _accountInfo

    /** Keeps the latest answer of the account check. */
    fun noteAccountInfo(info: CourierJobsApi.VerifyInfo) {
        _accountInfo.value = info
    }

    // The server's refusal of the sender registration, shown on the sign-up screen.
    private val _registrationRefusal = MutableStateFlow<ServerRefusal?>(null)
    val registrationRefusal: StateFlow<ServerRefusal?> = _registrationRefusal

    fun dismissRegistrationRefusal() {
        _registrationRefusal.value = null
    }

    /** The booking result has been shown: forget the just-booked id. */
    fun dismissBookingResult() {
        _lastBookedId.value = null
    }

    /** Fills the send form from an earlier request (route, parcel, recipient, options). */
    fun prefillFromRequest(r: DeliveryRequest) {
        _senderPickup.value = r.pickupAddress
        _senderDropoff.value = r.dropoffAddress
        val pLat = r.pickupLat; val pLng = r.pickupLng
        val dLat = r.dropoffLat; val dLng = r.dropoffLng
        // Without stored coordinates the end stays "not chosen", so the sender picks it again.
        if (pLat != null && pLng != null) { _senderPickupLatLng.value = pLat to pLng; _pickupChosen.value = true }
        if (dLat != null && dLng != null) { _senderDropoffLatLng.value = dLat to dLng; _dropoffChosen.value = true }
        setParcelType(ParcelType.fromId(r.parcelType))
        _senderDeliveryOption.value = r.deliveryOption
        _senderPaymentMethod.value = r.paymentMethod
        _recipientNameInput.value = r.recipientName
        _recipientPhoneInput.value = r.recipientPhone
    }

    /** Sends an earlier order again: the form is filled from it, ready for review. */
    fun sendAgain(o: DeliveryRequest) = prefillFromRequest(o)

    // City limit from the tariffs (null or 0 = no limit), and whether long distance is on.
    private var cityMaxKm: Double? = null
    private var longDistanceEnabled: Boolean? = null
    // The general conditions from the tariffs (defaults until the first sync answers).
    private val _conditions = MutableStateFlow(AppConditions())
    val conditions: StateFlow<AppConditions> = _conditions.asStateFlow()
    // Completed once the first tariff sync has answered (or failed).
    private val reachKnown = CompletableDeferred<Unit>()

    /** Waits (at most 5 s) until the city limits from the tariffs are known. */
    suspend fun awaitReach() {
        withTimeoutOrNull(5_000L) { reachKnown.await() }
    }

    /** Whether the chosen route stays within the city service area. */
    fun cityReach(): ReachState = CityReach.check(
        _senderPickupLatLng.value,
        _senderDropoffLatLng.value,
        cityMaxKm,
        ldForm.value.routeFromWilaya,
        ldForm.value.routeToWilaya,
        longDistanceEnabled,
    )

    /** Delivery timing reported by the server for one order. */
    data class DeliveryTiming(
        val etaMinutes: Int?,
        val expectedAtMs: Long,
        val deliveryMinutes: Int?,
        val timing: String?,
    )

    private val _deliveryTimings = MutableStateFlow<Map<Long, DeliveryTiming>>(emptyMap())
    /** The server's timing of each sender order, by local id. */
    val deliveryTimings: StateFlow<Map<Long, DeliveryTiming>> = _deliveryTimings

    // Kept for the live map (never written yet).
    private val arrivingNotified = mutableSetOf<Long>()

    private val _courierLat = MutableStateFlow<Double?>(null)
    val courierLat: StateFlow<Double?> = _courierLat

    private val _courierLng = MutableStateFlow<Double?>(null)
    val courierLng: StateFlow<Double?> = _courierLng

    // --- Active Selectors ---
    private val _activeCustomerId = MutableStateFlow(1L)
    val activeCustomerId: StateFlow<Long> = _activeCustomerId.asStateFlow()

    private val _activeDriverId = MutableStateFlow(1L)
    val activeDriverId: StateFlow<Long> = _activeDriverId.asStateFlow()

    // Dynamic interactive map properties
    private val _isTracking = MutableStateFlow<Long?>(null) // Holds IN_TRANSIT delivery ID for Live Map
    val isTracking: StateFlow<Long?> = _isTracking.asStateFlow()

    private var discoveryJob: Job? = null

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

    // ── Background loops ────────────────────────────────────────────────

    /**
     * Fetches tariffs from the backend and persists them locally, overriding the stored admin
     * settings. Runs right away and then hourly, while the ViewModel is alive — silently keeps the
     * stored values when the fetch fails.
     */
    private fun syncTariffsFromBackend() {
        viewModelScope.launch {
            while (true) {
                TariffsApi.fetch().onSuccess { remote ->
                    cityMaxKm = remote.cityMaxKm
                    longDistanceEnabled = remote.longDistanceEnabled
                    _conditions.value = remote.conditions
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
                reachKnown.complete(Unit)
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

    /**
     * Sender-side reminder: while a shipment the sender queued sits un-accepted for 2+ minutes,
     * push a local notification, unless the Notifications switch is off. Fires at most once per request.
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
                    if (privacySettings.value.allowNotificationPermission) Notifier.remindSenderPending(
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
                    message = "${if (n == 1) "A job is" else "$n jobs are"} waiting to be accepted " +
                        "near you. Open Delivro to pick ${if (n == 1) "it" else "one"} up.",
                )
            }
        }
    }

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
                            val updated = request.copy(driverLat = dropoff.x, driverLng = dropoff.y)
                            repository.updateRequest(updated)
                        } else {
                            val pickup = landmarks.find { it.name == request.pickupAddress } ?: landmarks[0]
                            val dropoff = landmarks.find { it.name == request.dropoffAddress } ?: landmarks[1]
                            // Linear interpolation: pickup x 0, dropoff x 100, progress 0.3 gives
                            // x 30.
                            val currentX = pickup.x + (dropoff.x - pickup.x) * newProgress
                            val currentY = pickup.y + (dropoff.y - pickup.y) * newProgress
                            _transitProgress.update { it + (deliveryId to newProgress) }
                            val updated = request.copy(driverLat = currentX, driverLng = currentY)
                            repository.updateRequest(updated)
                        }
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Null-safe, so this does nothing if no simulation job was started.
        simulationJob?.cancel()
    }

    // ── Sender profile and registration ─────────────────────────────────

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

    /**
     * Registers the sender on the backend. A refusal undoes the local registration, and the pairing that it
     * started for the refused number, and is kept in [registrationRefusal] for the sign-up screen.
     */
    private suspend fun syncSenderRegistration(ph: String, name: String) {
        // Senders give no ID details, so those fields are null and vehicleType is a placeholder dash.
        val result = CourierReportApi.register(
            phone = ph,
            fullName = name,
            vehicleType = "—",
            idNumber = null,
            dateOfBirth = null,
            idPhotoBase64 = null,
            role = "SENDER"
        )
        if (result is RegisterResult.Refused) {
            PairingManager.unpair()
            _registrationRefusal.value = result.refusal
            resetSenderRegistration()
        }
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
            val parcelTypeId = r.parcelType.ifBlank { ParcelType.DEFAULT.id }
            val localId = repository.insertRequest(
                DeliveryRequest(
                    senderName = r.senderName,
                    recipientName = r.recipientName,
                    recipientPhone = r.recipientPhone,
                    pickupAddress = r.pickupAddress,
                    dropoffAddress = r.dropoffAddress,
                    packageWeightBracket = ParcelType.fromId(parcelTypeId).weightBracket,
                    parcelType = parcelTypeId,
                    deliveryOption = "Standard",
                    price = r.price,
                    paymentMethod = "Cash On Delivery (COD)",
                    status = r.status,
                    driverName = r.assignedCourier,
                    backendId = r.id,
                    pickupLat = r.pickupLat,
                    pickupLng = r.pickupLng,
                    dropoffLat = r.dropoffLat,
                    dropoffLng = r.dropoffLng,
                    courierLat = r.courierLat,
                    courierLng = r.courierLng,
                    timestamp = r.createdAtMillis,
                )
            )
            noteSenderBooking(localId)
        }
    }

    // Remembers a local request id as one of this sender's bookings.
    private fun noteSenderBooking(localId: Long) {
        val ids = _senderBookings.value + localId
        _senderBookings.value = ids
        prefs.edit().putStringSet("sender_bookings", ids.map { it.toString() }.toSet()).apply()
    }

    // Stores the extras the server sent for a backend order (newer keys win).
    private fun noteExtras(backendId: Long, extras: DeliveryExtras?) {
        if (extras == null) return
        val merged = _deliveryExtras.value[backendId]?.overlay(extras) ?: extras
        if (merged == _deliveryExtras.value[backendId]) return
        extrasStore.save(backendId, merged)
        _deliveryExtras.value = extrasStore.all()
    }

    // Stores the commission preview the server sent for a backend order.
    private fun noteCommission(backendId: Long, commission: CourierCommission?) {
        if (commission == null || _courierCommissions.value[backendId] == commission) return
        commissionStore.save(backendId, commission)
        _courierCommissions.value = commissionStore.all()
    }

    // Support deleted the order on the server: cancel it locally and remember why.
    private suspend fun markDeletedBySupport(request: DeliveryRequest) {
        if (request.status != "CANCELLED") repository.updateRequest(request.copy(status = "CANCELLED"))
        _transitProgress.update { it - request.id }
        val ids = _deletedBySupport.value + request.id
        _deletedBySupport.value = ids
        prefs.edit().putStringSet("deleted_by_support", ids.map { it.toString() }.toSet()).apply()
    }

    /** Sender polls backend for status updates + any courier cancellations. */
    suspend fun syncSenderOrderStatuses() {
        resendUnsentSteps()
        // Reads the cached snapshot. Before any collector has started, this is the empty initial
        // list, and nothing is synced.
        val activeRequests = allRequests.value.filter { req ->
            req.backendId != null && req.status != "DELIVERED" && req.status != "CANCELLED"
        }
        for (request in activeRequests) {
            val bId    = request.backendId ?: continue
            // A null status skips this request until the next poll. Nothing is written for it.
            val bStatus = DeliveryReportApi.status(bId) ?: continue
            noteExtras(bId, bStatus.extras)
            if (bStatus.deleted) { markDeletedBySupport(request); continue }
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
            val expectedAt = bStatus.etaMinutes?.takeIf { bStatus.pickedUpAtMs > 0 }?.let { bStatus.pickedUpAtMs + it * 60_000L } ?: 0L
            _deliveryTimings.update { it + (request.id to DeliveryTiming(bStatus.etaMinutes, expectedAt, bStatus.deliveryMinutes, bStatus.timing)) }
            // Null courier fields from the backend count as "no change", so they never clear a
            // stored name or position except on revert. The price (raised, or a chosen offer's) is
            // copied whenever the server sends one.
            val noChange = finalStatus == request.status &&
                           (bStatus.assignedCourier == null || request.driverName == bStatus.assignedCourier) &&
                           (bLat == null || bLng == null || (request.courierLat == bLat && request.courierLng == bLng)) &&
                           (bStatus.price == null || request.price == bStatus.price)
            // Always write when resetting ASSIGNED → PENDING so the local DB is cleared.
            if (!noChange || isRevertAttempt) {
                repository.updateRequest(request.copy(
                    status        = finalStatus,
                    driverName    = if (isRevertAttempt) null else bStatus.assignedCourier ?: request.driverName,
                    courierLat    = if (isRevertAttempt) null else bLat ?: request.courierLat,
                    courierLng    = if (isRevertAttempt) null else bLng ?: request.courierLng,
                    price         = bStatus.price ?: request.price
                ))
            }

            // Notify sender when courier drops the package
            if (isRevertAttempt) {
                // This is the only alert for a revert. The status switch below has no PENDING
                // branch.
                NotificationAlert(
                    title     = "⚠️ Changement de livreur",
                    message   = "Le livreur de votre envoi #${request.id} s'est désisté — nous cherchons un autre livreur.",
                    type      = "PENDING"
                ).also { 
                    repository.insertNotification(it)
                    // Up to five alerts wait in the buffer for slow collectors; with nothing
                    // collecting the alert is dropped, leaving only the stored copy.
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
                            type      = "ASSIGNED"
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
                            type      = "DELIVERED"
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
                            type      = "CANCELLED"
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
                _transitProgress.update { it + (request.id to progress) }
            }
        }
    }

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
                        message = "La course ${req.pickupAddress} → ${req.dropoffAddress} est de nouveau proposée aux autres livreurs.",
                        type = "SYSTEM"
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
                ChatMessage(deliveryId = requestId, senderType = "SYSTEM",
                    senderName = "Logistics System", text = "Shipment cancelled by $who.")
            )
            val alert = NotificationAlert(
                title = "🚫 Shipment cancelled",
                message = "Shipment #$requestId (${req.pickupAddress} → ${req.dropoffAddress}) was cancelled by $who.",
                type = "CANCELLED"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

    private suspend fun cancelBackendJob(bId: Long) {
        // Forwards bId unchanged and changes no local row; a call that found the server offline
        // is sent again by the next sync.
        keepIfOffline("cancel:$bId", CourierJobsApi.cancel(bId))
    }

    /** Remembers [step] while its call found the server offline, and forgets it once the server answered. */
    private fun keepIfOffline(step: String, result: Result<Unit>) {
        val steps = prefs.getStringSet("unsent_steps", emptySet()).orEmpty()
        val kept = if (result.exceptionOrNull()?.isOffline() == true) steps + step else steps - step
        prefs.edit().putStringSet("unsent_steps", kept).apply()
    }

    /** Sends again the completions and cancellations that found the server offline. */
    private suspend fun resendUnsentSteps() {
        for (step in prefs.getStringSet("unsent_steps", emptySet()).orEmpty()) {
            val (action, bId) = step.split(":")
            if (action == "complete") sendCompletion(bId.toLong()) else cancelBackendJob(bId.toLong())
        }
    }

    /** The server's cancellation terms for [request]; null without a backend id or an answer. */
    suspend fun cancelQuote(request: DeliveryRequest): CancelQuote? =
        request.backendId?.let { CourierJobsApi.cancelQuote(it).getOrNull() }

    suspend fun syncCourierActiveJobs() {
        val settings = privacySettings.value
        // Nothing is synced until a courier id is registered.
        val courierId = settings.registeredCourierId ?: return
        resendUnsentSteps()

        // Reads a snapshot of the list: only this courier's jobs that have a backend id and are
        // not DELIVERED or CANCELLED.
        val activeLocal = allRequests.value.filter { req ->
            req.backendId != null && req.driverId == courierId && req.status != "DELIVERED" && req.status != "CANCELLED"
        }

        for (req in activeLocal) {
            // The filter guarantees a backend id; this binds it as non-null for the call.
            val backendId = req.backendId ?: continue
            val remote = DeliveryReportApi.status(backendId)
            if (remote != null) {
                noteCommission(backendId, remote.commission)
                noteExtras(backendId, remote.extras)
                if (remote.deleted) { markDeletedBySupport(req); continue }
                // The recipient goes onto the row as it is now, so a step taken during the call stays.
                repository.getRequestById(req.id)?.recipientFilledFrom(remote)?.let { repository.updateRequest(it) }
            }
            // A null remote status leaves the local job unchanged; only an explicit remote
            // CANCELLED changes it.
            if (remote != null && remote.status == "CANCELLED") {
                repository.updateRequest(req.copy(status = "CANCELLED"))
                _transitProgress.update { it - req.id }

                val alert = NotificationAlert(
                    title = "🚫 Job cancelled",
                    message = "Shipment #${req.id} (${req.pickupAddress} → ${req.dropoffAddress}) was cancelled by the sender.",
                    type = "CANCELLED"
                )
                repository.insertNotification(alert)
                _latestAlert.emit(alert)
            }
        }
    }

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
                pickupAddress = pickup,
                dropoffAddress = dropoff,
                packageWeightBracket = senderWeightBracket.value,
                parcelType = senderParcelType.value.id,
                deliveryOption = senderDeliveryOption.value,
                price = totalPrice,
                paymentMethod = senderPaymentMethod.value,
                status = "PENDING",
                driverLat = pickupLandmark.x,
                driverLng = pickupLandmark.y,
                pickupLat = pLat.first,
                pickupLng = pLat.second,
                dropoffLat = dLat.first,
                dropoffLng = dLat.second,
                scheduledPickupTime = scheduledTime
            )
            val requestId = repository.insertRequest(request)
            noteSenderBooking(requestId)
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
                type = "CONFIRMED"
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
                deliveryId = requestId,
                senderType = "SYSTEM",
                senderName = "System Logistics Dispatcher",
                text = systemWelcomeMsgText
            )
            repository.insertChatMessage(sysMsg)

            val alert = NotificationAlert(
                title = "📦 Order Registered",
                message = "Your shipment request #$requestId to $dropoff is registered successfully.",
                type = "PENDING"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

    /** Reports a new booking to the backend and links the local request to the returned id. */
    private suspend fun bookDeliveryFollowUp(
        pickup: String,
        dropoff: String,
        computedPrice: Double,
        pLat: Double,
        pLng: Double,
        dLat: Double,
        dLng: Double,
        reqId: Long
    ) {
        // The report is always sent with status PENDING, and only the sender phone is trimmed. A null
        // id leaves the local request unlinked.
        // The recipient is read from the saved request: bookDelivery has cleared the form by now.
        val saved = repository.getRequestById(reqId)
        val reportId = DeliveryReportApi.report(
            senderName = senderNameInput.value,
            recipientName = saved?.recipientName.orEmpty(),
            recipientPhone = saved?.recipientPhone.orEmpty(),
            pickupAddress = pickup,
            dropoffAddress = dropoff,
            parcelTypeId = senderParcelType.value.id,
            priceTnd = computedPrice,
            status = "PENDING",
            pickupLat = pLat,
            pickupLng = pLng,
            dropoffLat = dLat,
            dropoffLng = dLng,
            senderPhoneNumber = senderPhoneInput.value.trim()
        )

        // Link the local request to the id returned by the server
        if (reportId != null) {
            // Re-read by reqId so the copy keeps the request's current fields and only
            // backendId changes.
            val currentReq = repository.getRequestById(reqId)
            if (currentReq != null) {
                repository.updateRequest(currentReq.copy(backendId = reportId))
            }
        }
    }

    // ── Courier side ────────────────────────────────────────────────────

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
                    deliveryId = requestId,
                    senderType = "SYSTEM",
                    senderName = "System",
                    text = "${driver.name} (Rider #$driverId) has accepted your courier order!"
                )
            )

            // Alert the user
            val alert = NotificationAlert(
                title = "🏍️ Courier Assigned",
                message = "Driver ${driver.name} accepted your shipment #$requestId. They're on their way to pick up the package!",
                type = "ASSIGNED"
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
            // The commission that the accept answer carried is kept before the first sync.
            com.example.api.StepCommissions.take(job.id)?.let { noteCommission(job.id, it) }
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
                    pickupAddress = job.pickup,
                    dropoffAddress = job.dropoff,
                    packageWeightBracket = parcelType.weightBracket,
                    parcelType = job.parcelType,
                    deliveryOption = if (job.isLongDistance) com.example.data.model.LongDistance.OPTION else "Standard",
                    price = job.price,
                    paymentMethod = "Cash On Delivery (COD)",
                    status = "ASSIGNED",
                    driverId = driver.id,
                    driverName = driver.name,
                    driverPhone = driver.phone,
                    backendId = job.id,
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
                        deliveryId = inserted,
                        senderType = "SYSTEM",
                        senderName = "System Logistics Dispatcher",
                        text = "${driver.name} accepted this job. Pickup at ${job.pickup}, drop off at ${job.dropoff}."
                    )
                )
            }

            val alert = NotificationAlert(
                title = "🏍️ Job accepted",
                message = "You took a delivery from ${job.pickup} to ${job.dropoff}. It's now in your active jobs.",
                type = "ASSIGNED"
            )
            repository.insertNotification(alert)
            _latestAlert.emit(alert)
        }
    }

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
                            type = "PENDING"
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
                    deliveryId = requestId,
                    senderType = "COURIER",
                    senderName = request.driverName ?: "Rider",
                    text = "Alright, order picked up, starting transit now! Heading towards ${request.dropoffAddress}. Inshallah I'll be there soon."
                )
                repository.insertChatMessage(cMessage)
            }

            val notification = NotificationAlert(
                title = "🚚 En route",
                message = if (restoJob)
                    "Commande ${request.senderName} récupérée — direction ${request.dropoffAddress}."
                else
                    "Your package for shipment #${requestId} is picked up and now in transit towards ${request.dropoffAddress}!",
                type = "IN_TRANSIT"
            )
            repository.insertNotification(notification)
            // With nothing collecting, emit returns at once. The toast is then lost, but the
            // notification stored just above remains.
            _latestAlert.emit(notification)
        }
    }

    /** The courier has the parcel: same as [startTransit] for this job. */
    fun markJobPickedUp(job: DeliveryRequest) = startTransit(job.id)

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
                    // The order now counts in both figures; its commission is taken off when shown.
                    request.backendId?.let { bId ->
                        val l = ledgerStore.load()
                        val counted = l.copy(today = l.today + bId, wallet = l.wallet + bId)
                        ledgerStore.save(counted)
                        _earningsLedger.value = counted
                    }
                }
            }

            // Send final confirmation chat message (skip for resto jobs)
            val restoJob = isRestaurantJob(request)
            if (!restoJob) {
                val cMessage = ChatMessage(
                    deliveryId = requestId,
                    senderType = "SYSTEM",
                    senderName = "Logistics System",
                    text = "Package successfully delivered! POD signed and saved successfully."
                )
                repository.insertChatMessage(cMessage)
            }

            val notification = NotificationAlert(
                title = "✅ Livraison terminée",
                message = if (restoJob)
                    "Commande ${request.senderName} livrée à ${request.recipientName}. Vous êtes libre pour la suivante."
                else
                    "Order #${requestId} to ${request.recipientName} has been successfully delivered and proof of delivery signed!",
                type = "DELIVERED"
            )
            repository.insertNotification(notification)
            _latestAlert.emit(notification)
        }
    }

    private suspend fun sendCompletion(bId: Long) {
        // Forwards bId unchanged and changes no local row; a call that found the server offline
        // is sent again by the next sync.
        keepIfOffline("complete:$bId", CourierJobsApi.complete(bId))
    }

    /** Forgets which orders were counted into the earnings (after a reset of the figures). */
    fun clearEarningsLedger() {
        val empty = CourierEarningsLedger()
        ledgerStore.save(empty)
        _earningsLedger.value = empty
    }

    fun registerCourier(
        phone: String,
        fullName: String,
        idNumber: String? = null,
        dateOfBirth: String? = null,
        vehicleType: String,
        idPhotoBase64: String? = null
    ) {
        viewModelScope.launch {
            // The local driver id doubles as the registration timestamp
            val driverId = System.currentTimeMillis()
            // The driver row is written first, so the settings saved next refer to an existing
            // profile id.
            repository.insertDriver(
                DriverProfile(
                    driverId, fullName, phone, vehicleType, "ONLINE",
                    0.0f, 0.0, 0.0, true, false, idPhotoBase64, idNumber, dateOfBirth
                )
            )
            // If no settings are stored yet, defaults are created and linked to the new driver id.
            val settings = repository.getPrivacySettings() ?: UserPrivacySettings()
            repository.updatePrivacySettings(settings.copy(registeredCourierId = driverId))
            PushRegistrar.register(getApplication<Application>(), "COURIER", phone, true)
            // Remote registration runs in its own child coroutine
            launch {
                registerCourierRemote(phone, fullName, vehicleType, idNumber, dateOfBirth, idPhotoBase64)
            }
        }
    }

    private suspend fun registerCourierRemote(
        phone: String,
        fullName: String,
        vehicleType: String,
        idNumber: String?,
        dateOfBirth: String?,
        idPhotoBase64: String?
    ) {
        // Every field is forwarded as given; role is omitted, so register's default applies.
        CourierReportApi.register(
            phone = phone,
            fullName = fullName,
            vehicleType = vehicleType,
            idNumber = idNumber,
            dateOfBirth = dateOfBirth,
            idPhotoBase64 = idPhotoBase64
        )
    }

    fun chatMessagesFor(deliveryId: Long): Flow<List<ChatMessage>> =
        repository.getChatMessages(deliveryId)

    /**
     * The returned job ends when this sync has stored the new messages; a poll awaits it before its
     * next pass.
     */
    fun syncNetworkChat(deliveryId: Long, ownRole: String): Job {
        return viewModelScope.launch {
            val request = repository.getRequestById(deliveryId) ?: return@launch
            // Without a local request or a backend id, the sync ends without any request or error.
            val backendId = request.backendId ?: return@launch
            val lastRemoteId = repository.maxChatRemoteId(deliveryId)
            // Re-fetch a small overlap window before the newest known remote message
            val sinceId = ((lastRemoteId ?: 0L) - 20L).coerceAtLeast(0L)
            DeliveryChatApi.fetch(backendId, sinceId).onSuccess { messages ->
                for (remote in messages) {
                    // The overlap window brings back messages already stored, so any remote id
                    // seen before is skipped to avoid inserting duplicates.
                    if (repository.hasChatRemoteMessage(remote.id)) continue
                    // Any sender role other than "SENDER", including unknown ones, is stored as
                    // COURIER.
                    val role = if (remote.senderRole == "SENDER") "CLIENT" else "COURIER"
                    repository.insertChatMessage(
                        ChatMessage(
                            deliveryId = deliveryId,
                            senderType = role,
                            senderName = if (role == "CLIENT") "Sender" else request.driverName ?: "Courier",
                            text = remote.text,
                            remoteId = remote.id
                        )
                    )
                    // Notify only for the other party's messages, and not on the first sync; the sender's
                    // Notifications switch turns this off on the sender's phone.
                    if (role != ownRole && lastRemoteId != null && (ownRole == "COURIER" || privacySettings.value.allowNotificationPermission)) {
                        // Any language other than "fr" or "ar" gets the English title.
                        val language = privacySettings.value.language
                        val title = if (role == "CLIENT") {
                            when (language) {
                                "fr" -> "\ud83d\udcac Message de l'exp\u00e9diteur"
                                "ar" -> "\ud83d\udcac \u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0627\u0644\u0645\u0631\u0633\u0644"
                                else -> "\ud83d\udcac Message from sender"
                            }
                        } else {
                            when (language) {
                                "fr" -> "\ud83d\udcac Message du livreur"
                                "ar" -> "\ud83d\udcac \u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0627\u0644\u0645\u0648\u0635\u0651\u0644"
                                else -> "\ud83d\udcac Message from courier"
                            }
                        }
                        // Both the sound and the notification are told whether this device is the
                        // courier.
                        val isCourier = ownRole == "COURIER"
                        NotificationSound.play(getApplication<Application>(), courier = isCourier)
                        Notifier.notify(getApplication<Application>(), title, remote.text, isCourier)
                    }
                }
            }
        }
    }

    // The courier's open chat panel: its job is polled until the panel closes.
    private var jobChatPoll: Job? = null

    /** Polls the job's chat every 4 s while the courier's chat panel is open. */
    fun observeJobChat(job: DeliveryRequest) {
        jobChatPoll?.cancel()
        jobChatPoll = viewModelScope.launch {
            while (true) {
                syncNetworkChat(job.id, "COURIER").join()
                delay(4_000L)
            }
        }
    }

    fun stopObservingJobChat() {
        jobChatPoll?.cancel()
        jobChatPoll = null
    }

    /** The courier writes to the sender of this job. */
    fun sendJobChatMessage(job: DeliveryRequest, text: String) = sendMessage(job.id, text, "COURIER")

    // Review & Ratings Operations
    fun submitReview(requestId: Long, rating: Int, reviewText: String) {
        viewModelScope.launch {
            val req = repository.getRequestById(requestId) ?: return@launch
            val updated = req.copy(rating = rating, review = reviewText)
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

    // Driver Shift Operations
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

    /** Switches the courier ONLINE or OFFLINE. */
    fun updateDriverStatus(profile: DriverProfile, status: String) =
        updateDriver(profile.copy(status = status))

    /** Puts the courier with this id ONLINE. */
    suspend fun goOnline(driverId: Long) {
        val driver = repository.getDriverById(driverId) ?: return
        updateDriver(driver.copy(status = "ONLINE"))
    }

    fun sendMessage(deliveryId: Long, text: String, senderRole: String) {
        viewModelScope.launch {
            sendChatMessage(deliveryId, text, senderRole)
        }
    }

    /**
     * Sends a chat message. Without a backend id the message is stored locally and,
     * for clients, a simulated dispatcher/courier response follows. With a backend id
     * the message is pushed to the backend and stored locally only on success; on
     * failure a system notice is stored instead.
     */
    private suspend fun sendChatMessage(deliveryId: Long, text: String, senderRole: String) {
        // Blank or whitespace-only text returns before any lookup, so nothing is stored or sent.
        if (text.isBlank()) return

        val req = repository.getRequestById(deliveryId)
        val backendId = req?.backendId

        // -- Simulation-only path (no backend id) --------------------------
        if (req == null || backendId == null) {
            // This path always uses the fixed name "Courier", unlike the backend path's driverName
            // fallback.
            val senderName = if (senderRole == "CLIENT") "Sender" else "Courier"
            repository.insertChatMessage(
                ChatMessage(
                    deliveryId = deliveryId,
                    senderType = senderRole,
                    senderName = senderName,
                    text = text
                )
            )

            if (senderRole == "CLIENT") {
                // The request is read again after the insert. If it is gone, no simulated reply
                // follows.
                val currentReq = repository.getRequestById(deliveryId) ?: return
                if (currentReq.status == "PENDING") {
                    // This suspends this coroutine, so the notice lands one second after the
                    // user's message.
                    delay(1000)
                    repository.insertChatMessage(
                        ChatMessage(
                            deliveryId = deliveryId,
                            senderType = "SYSTEM",
                            senderName = "System Dispatcher",
                            text = "Matching you with drivers near Kouba... Please hold."
                        )
                    )
                } else if (currentReq.status == "ASSIGNED" ||
                    currentReq.status == "IN_TRANSIT"
                ) {
                    // Only the first emitted list is taken, as a snapshot; the flow is not
                    // followed afterwards.
                    val historyList = repository.getChatMessages(deliveryId).firstOrNull() ?: emptyList()
                    val historyPairs = historyList.takeLast(10).map { it.senderType to it.text }
                    // Launched separately, so this returns without waiting for the courier
                    // reply, unlike the inline delays in the other branches.
                    viewModelScope.launch {
                        requestCourierReply(deliveryId, currentReq, historyPairs, text)
                    }
                } else if (currentReq.status == "DELIVERED") {
                    delay(1000)
                    repository.insertChatMessage(
                        ChatMessage(
                            deliveryId = deliveryId,
                            senderType = "SYSTEM",
                            senderName = "Logistics System",
                            text = "This delivery session is closed. Thank you for using our courier services!"
                        )
                    )
                }
            }
            // Keeps the simulated path from reaching the backend send below.
            return
        }

        // -- Backend path ---------------------------------------------------
        val apiRole = if (senderRole == "CLIENT") "SENDER" else "COURIER"
        val senderName = if (senderRole == "CLIENT") "Sender" else (req.driverName ?: "Courier")

        // The message is stored locally only after the backend accepts it, tagged with the
        // returned id. On failure the user's text is not kept, only the notice.
        val result = DeliveryChatApi.send(backendId, apiRole, text)
        result.onSuccess { dto ->
            repository.insertChatMessage(
                ChatMessage(
                    deliveryId = deliveryId,
                    senderType = senderRole,
                    senderName = senderName,
                    text = text,
                    remoteId = dto.id
                )
            )
        }.onFailure {
            // Backend unreachable — log a system notice so the user knows
            // the message didn't reach the server, but don't crash.
            repository.insertChatMessage(
                ChatMessage(
                    deliveryId = deliveryId,
                    senderType = "SYSTEM",
                    senderName = "System",
                    text = "⚠ Message not sent — check your connection and try again."
                )
            )
        }
    }

    // ── Admin ───────────────────────────────────────────────────────────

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
                    walletBalance = 4320.0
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
                    walletBalance = 8750.0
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
                    walletBalance = 12500.0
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

    /** Stores an alert and shows it as the latest in-app notification. */
    suspend fun simulateNotification(title: String, message: String, type: String) {
        val notification = NotificationAlert(title = title, message = message, type = type)
        // The alert is stored before it is emitted, so collectors receive one already persisted.
        repository.insertNotification(notification)
        _latestAlert.emit(notification)
    }

    private companion object {
        const val TAG = "DeliveryViewModel"
    }

    init {
        // Seeding finishes before the transit loop starts, so that loop always sees the default
        // data. The loops started below do not wait for seeding.
        viewModelScope.launch {
            repository.seedDatabaseWithDefaults()
            startTransitSimulationLoop() // Start the transit loop once the defaults are seeded
            // After seeding too, so the seeded defaults never overwrite the fetched tariffs.
            syncTariffsFromBackend()
        }
        // These start straight away in the same init block, alongside the seeding coroutine.
        startCourierLocationLoop()
        startSenderPendingReminder()
        startCourierPendingReminder()
        remindedPendingOrders = LinkedHashSet()
        // Ordering of request statuses; DELIVERED and CANCELLED share the final rank.
        statusRank = mapOf(
            "PENDING" to 0, "ASSIGNED" to 1, "IN_TRANSIT" to 2,
            "DELIVERED" to 3, "CANCELLED" to 3
        )
    }

    // region long distance
    private val ldStore = com.example.data.repository.LongDistanceStore(getApplication<Application>())

    /** The sender's long-distance form: route (wilayas, communes, located map points) and parcel extras. */
    data class LdForm(
        val fromWilaya: Int? = null,
        val toWilaya: Int? = null,
        val fromCommune: String = "",
        val toCommune: String = "",
        // Wilaya codes of the pickup / dropoff map points, as the server located them.
        val pickupLocated: Int? = null,
        val dropoffLocated: Int? = null,
        val weightInput: String = "",
        val declaredInput: String = "",
        // null = as soon as possible, else days from today.
        val desiredDayOffset: Int? = null,
        val proposedPrice: Double? = null,
    ) {
        // The route's wilayas: the chosen ones, else those located for the map points.
        val routeFromWilaya: Int? get() = fromWilaya ?: pickupLocated
        val routeToWilaya: Int? get() = toWilaya ?: dropoffLocated
    }

    /** What the sender sees right after booking: the codes to pass on. */
    data class LdJustBooked(
        val requestId: Long,
        val backendId: Long,
        val route: String,
        val codes: com.example.api.LdCodes,
        val senderName: String,
        val recipientPhone: String,
    )

    /** Result of a courier's return / refused-payment step. */
    sealed class ReturnOutcome {
        object Done : ReturnOutcome()
        data class Refused(val text: String) : ReturnOutcome()
        object NoLongerYours : ReturnOutcome()
        object Offline : ReturnOutcome()
    }

    private val _ldRules = MutableStateFlow<com.example.api.LdRules?>(null)
    val ldRules: StateFlow<com.example.api.LdRules?> = _ldRules
    private val _ldWilayas = MutableStateFlow<List<com.example.api.Wilaya>>(emptyList())
    val ldWilayas: StateFlow<List<com.example.api.Wilaya>> = _ldWilayas
    val ldForm = MutableStateFlow(LdForm())
    private val _ldQuote = MutableStateFlow<com.example.api.LdQuote?>(null)
    val ldQuote: StateFlow<com.example.api.LdQuote?> = _ldQuote
    private val _ldQuoteLoading = MutableStateFlow(false)
    val ldQuoteLoading: StateFlow<Boolean> = _ldQuoteLoading
    private val _ldQuoteError = MutableStateFlow<com.example.api.LdError?>(null)
    val ldQuoteError: StateFlow<com.example.api.LdError?> = _ldQuoteError
    val ldJustBooked = MutableStateFlow<LdJustBooked?>(null)
    private val _ldInfos = MutableStateFlow<Map<Long, com.example.api.LdInfo>>(emptyMap())
    /** Long-distance facts per BACKEND id. */
    val ldInfos: StateFlow<Map<Long, com.example.api.LdInfo>> = _ldInfos
    private val _ldOutcomes = MutableStateFlow(ldStore.outcomes())
    val ldOutcomes: StateFlow<Map<Long, String>> = _ldOutcomes
    private val _ldCodes = MutableStateFlow(ldStore.allCodes())
    /** Handover codes per BACKEND id (kept on the device). */
    val ldCodes: StateFlow<Map<Long, com.example.api.LdCodes>> = _ldCodes
    private val ldCommunes = mutableMapOf<Int, List<com.example.api.Commune>>()
    private var ldQuoteJob: Job? = null

    /** Terms reminder and consent for a sender booking; its ack() goes to [ldBook]. */
    val ldRappel = LdRappelController(viewModelScope, "SENDER") { role, price, lang ->
        com.example.api.LongDistanceApi.rappel(role, price, lang)
    }

    init {
        // Cached wilayas first, then the rules; the list is fetched again when its version changed.
        ldStore.wilayasJson()?.let { json ->
            _ldWilayas.value = runCatching { com.example.api.LdParse.wilayas(org.json.JSONObject(json)) }.getOrDefault(emptyList())
        }
        viewModelScope.launch {
            val rules = com.example.api.LongDistanceApi.rules().getOrNull() ?: return@launch
            _ldRules.value = rules
            if (!rules.enabled) return@launch
            if (_ldWilayas.value.isEmpty() || rules.wilayasVersion != ldStore.wilayasVersion()) {
                com.example.api.LongDistanceApi.wilayasJson().onSuccess { json ->
                    ldStore.saveWilayas(json, rules.wilayasVersion)
                    _ldWilayas.value = com.example.api.LdParse.wilayas(org.json.JSONObject(json))
                }
            }
        }
        // Each map point is located in its wilaya (shown as a hint next to the chosen wilaya).
        viewModelScope.launch { senderPickupLatLng.collect { (lat, lng) -> ldLocate(true, lat, lng) } }
        viewModelScope.launch { senderDropoffLatLng.collect { (lat, lng) -> ldLocate(false, lat, lng) } }
        // A new quote whenever the route or the parcel changes (not the proposed price).
        viewModelScope.launch {
            var last: Any? = null
            kotlinx.coroutines.flow.combine(ldForm, senderParcelType, senderPickupLatLng, senderDropoffLatLng) { f, t, p, d ->
                listOf(f.copy(proposedPrice = null), t, p, d)
            }.collect { key -> if (key != last) { last = key; ldRequestQuote() } }
        }
    }

    private suspend fun ldLocate(pickup: Boolean, lat: Double, lng: Double) {
        if (_ldRules.value?.enabled != true) return
        val located = com.example.api.LongDistanceApi.locate(lat, lng).getOrNull() ?: return
        val code = located.wilaya.code
        ldForm.value = if (pickup) ldForm.value.copy(pickupLocated = code) else ldForm.value.copy(dropoffLocated = code)
    }

    private fun ldRoute(): com.example.api.LdRoute {
        val f = ldForm.value
        val (pLat, pLng) = senderPickupLatLng.value
        val (dLat, dLng) = senderDropoffLatLng.value
        return com.example.api.LdRoute(pLat, pLng, dLat, dLng, f.fromWilaya, f.fromCommune, f.toWilaya, f.toCommune)
    }

    private fun ldParcel(): com.example.api.LdParcel {
        val f = ldForm.value
        return com.example.api.LdParcel(
            parcelType = senderParcelType.value.id,
            weightKg = com.example.data.model.LongDistance.weightKg(f.weightInput),
            desiredDate = f.desiredDayOffset?.let { com.example.data.model.LdTimes.desiredDateIso(it, System.currentTimeMillis()) },
            codAmount = null,
        )
    }

    /** Asks the server for the quote of the current route and parcel, replacing any quote in flight. */
    private fun ldRequestQuote() {
        ldQuoteJob?.cancel()
        val f = ldForm.value
        if (_ldRules.value?.enabled != true ||
            !com.example.data.model.LongDistance.isLongDistance(f.routeFromWilaya, f.routeToWilaya)) {
            _ldQuote.value = null; _ldQuoteLoading.value = false; _ldQuoteError.value = null
            return
        }
        ldQuoteJob = viewModelScope.launch {
            kotlinx.coroutines.delay(400)
            _ldQuoteLoading.value = true
            _ldQuoteError.value = null
            com.example.api.LongDistanceApi.quote(ldRoute(), ldParcel())
                .onSuccess { _ldQuote.value = it }
                .onFailure { _ldQuote.value = null; _ldQuoteError.value = ldErr(it) }
            _ldQuoteLoading.value = false
        }
    }

    /** The price the sender proposes, kept inside the quote's bounds; null before any choice. */
    fun ldProposedPrice(): Double? {
        val p = ldForm.value.proposedPrice ?: return null
        val q = _ldQuote.value ?: return p
        return com.example.data.model.LdPrice.keepInQuote(p, q.referencePrice, q.minPrice, q.maxPrice)
    }

    fun ldWilaya(code: Int?): com.example.api.Wilaya? = code?.let { c -> _ldWilayas.value.firstOrNull { it.code == c } }

    /** Chooses the pickup (or destination) wilaya; its commune is cleared and its communes are loaded. */
    fun setLdWilaya(pickup: Boolean, code: Int?) {
        ldForm.value = ldForm.value.let {
            if (pickup) it.copy(fromWilaya = code, fromCommune = if (code == it.fromWilaya) it.fromCommune else "")
            else it.copy(toWilaya = code, toCommune = if (code == it.toWilaya) it.toCommune else "")
        }
        if (code != null) viewModelScope.launch { ldCommunesOf(code) }
    }

    fun setLdCommune(pickup: Boolean, value: String) {
        val v = value.take(80)
        ldForm.value = if (pickup) ldForm.value.copy(fromCommune = v) else ldForm.value.copy(toCommune = v)
    }

    /** Communes of the chosen wilaya whose name contains [query]. */
    fun suggestCommune(query: String, pickup: Boolean): List<com.example.api.Commune> {
        val code = (if (pickup) ldForm.value.fromWilaya else ldForm.value.toWilaya) ?: return emptyList()
        val q = query.trim()
        return ldCommunes[code].orEmpty().filter { it.fr.contains(q, true) || it.ar?.contains(q) == true }
    }

    /** The communes of wilaya [id], fetched once and then kept. */
    suspend fun ldCommunesOf(id: Int): List<com.example.api.Commune> {
        ldCommunes[id]?.let { return it }
        val list = com.example.api.LongDistanceApi.communes(id).getOrNull() ?: return emptyList()
        ldCommunes[id] = list
        return list
    }

    fun setLdWeightInput(value: String) {
        // Only digits and decimal separators, at most 6 characters.
        ldForm.value = ldForm.value.copy(weightInput = value.filter { it.isDigit() || it == '.' || it == ',' }.take(6))
    }

    fun setLdDeclaredInput(value: String) {
        ldForm.value = ldForm.value.copy(declaredInput = value.filter { it.isDigit() }.take(9))
    }

    /**
     * Books the long-distance parcel from the sender form, the route and the proposed price, with
     * the terms acknowledgement [ack]. On success the order is saved locally with its codes and
     * [ldJustBooked] is set.
     */
    suspend fun ldBook(ack: com.example.api.LdTermsAck?): Result<LdJustBooked> {
        val q = _ldQuote.value
        val price = ldProposedPrice() ?: q?.referencePrice
            ?: return Result.failure(com.example.api.LdException(com.example.api.LdError.from(0, null)))
        val f = ldForm.value
        val senderPhone = senderPhoneInput.value.ifBlank { registeredSenderPhone() }
        val input = com.example.api.LdBookingInput(
            route = ldRoute(), parcel = ldParcel(),
            senderName = senderNameInput.value, senderPhone = senderPhone,
            recipientName = recipientNameInput.value, recipientPhone = recipientPhoneInput.value,
            pickupAddress = senderPickup.value, dropoffAddress = senderDropoff.value,
            declaredValue = f.declaredInput.toDoubleOrNull() ?: 0.0, price = price,
            termsAck = ack, clientRef = com.example.api.ClientRef.create(),
        )
        return com.example.api.LongDistanceApi.book(input).mapCatching { b ->
            val (pLat, pLng) = senderPickupLatLng.value
            val (dLat, dLng) = senderDropoffLatLng.value
            val localId = repository.insertRequest(
                DeliveryRequest(
                    senderName = senderNameInput.value, recipientName = recipientNameInput.value,
                    recipientPhone = recipientPhoneInput.value,
                    pickupAddress = senderPickup.value, dropoffAddress = senderDropoff.value,
                    packageWeightBracket = senderWeightBracket.value, parcelType = senderParcelType.value.id,
                    deliveryOption = com.example.data.model.LongDistance.OPTION, price = b.price,
                    paymentMethod = senderPaymentMethod.value, status = b.status, backendId = b.id,
                    pickupLat = pLat, pickupLng = pLng, dropoffLat = dLat, dropoffLng = dLng,
                )
            )
            storeLdCodes(b.id, b.codes)
            b.info?.let { _ldInfos.value = _ldInfos.value + (b.id to it) }
            val route = b.info?.route(ldLang()) ?: (senderPickup.value + " ➔ " + senderDropoff.value)
            LdJustBooked(localId, b.id, route, b.codes, senderNameInput.value, recipientPhoneInput.value)
                .also { ldJustBooked.value = it; ldRappel.reset(); lastBookedId.value = localId }
        }
    }

    private fun ldLang(): String = java.util.Locale.getDefault().language.let { if (it == "ar" || it == "fr") it else "en" }

    private fun ldSenderPhone(): String = registeredSenderPhone().ifBlank { senderPhoneInput.value }

    fun ldLoadLocalCodes() {
        _ldCodes.value = ldStore.allCodes()
    }

    fun storeLdCodes(backendId: Long, codes: com.example.api.LdCodes) {
        ldStore.saveCodes(backendId, codes)
        _ldCodes.value = ldStore.allCodes()
    }

    /** Re-reads the booking from the server: its facts, and the local order's status, courier and price. */
    suspend fun ldRefreshBooking(backendId: Long) {
        val s = com.example.api.LongDistanceApi.booking(backendId, ldSenderPhone()).getOrNull() ?: return
        s.info?.let { _ldInfos.value = _ldInfos.value + (backendId to it) }
        val req = repository.getRequestByBackendId(backendId) ?: return
        val updated = req.copy(
            // A returned parcel is kept as heroOf reads it: delivered, with the return reason of its extras.
            status = if (s.status == "RETURNED") "DELIVERED" else s.status, driverName = s.assignedCourier ?: req.driverName,
            courierLat = s.courierLat ?: req.courierLat, courierLng = s.courierLng ?: req.courierLng,
            price = s.price ?: req.price,
        )
        if (updated != req) repository.updateRequest(updated)
    }

    /** New codes ([which] = PICKUP, DELIVERY or BOTH), kept on the device. */
    suspend fun ldNewCodes(backendId: Long, which: String): Result<com.example.api.LdCodes> =
        com.example.api.LongDistanceApi.newCodes(backendId, ldSenderPhone(), which).onSuccess { storeLdCodes(backendId, it) }

    /** New pickup and delivery codes; the error, or null on success. */
    suspend fun ldRegenerateCodes(backendId: Long): com.example.api.LdError? =
        ldNewCodes(backendId, "BOTH").exceptionOrNull()?.let { ldErr(it) }

    /** Asks for new codes in the background and hands them (or the error) to [onResult]. */
    fun requestRawCodes(backendId: Long, onResult: (com.example.api.LdCodes?, com.example.api.LdError?) -> Unit) {
        viewModelScope.launch {
            com.example.api.LongDistanceApi.newCodes(backendId, ldSenderPhone(), "BOTH")
                .onSuccess { onResult(it, null) }
                .onFailure { onResult(null, ldErr(it)) }
        }
    }

    /** The delivery code of a return order. */
    suspend fun generateReturnCodes(returnId: Long): Result<com.example.api.LdCodes> = ldNewCodes(returnId, "DELIVERY")

    suspend fun ldPhoto(backendId: Long, kind: String): ByteArray? =
        com.example.api.LongDistanceApi.photo(backendId, kind, ldSenderPhone()).getOrNull()

    suspend fun ldOffers(backendId: Long): Result<com.example.api.LdOffersSnapshot> =
        com.example.api.LongDistanceApi.offers(backendId, ldSenderPhone())

    private fun ldErr(t: Throwable?): com.example.api.LdError =
        (t as? com.example.api.LdException)?.error ?: com.example.api.LdError.NETWORK

    private fun ldNoBooking(): Throwable = com.example.api.LdException(com.example.api.LdError.from(404, null))

    /** Raises the sender's price to [target]; the price the server now holds. */
    suspend fun ldRaisePrice(order: DeliveryRequest, target: Double): Result<Double> {
        val id = order.backendId ?: return Result.failure(ldNoBooking())
        return com.example.api.LongDistanceApi.raisePrice(id, ldSenderPhone(), target).map { it.price ?: target }
    }

    suspend fun ldIncrementRequest(order: DeliveryRequest, price: Double): Result<Double> = ldRaisePrice(order, price)

    /** Chooses the courier offer [offerId]; the booking is then read again. */
    suspend fun acceptOffer(order: DeliveryRequest, offerId: Long): Result<Unit> {
        val id = order.backendId ?: return Result.failure(ldNoBooking())
        return com.example.api.LongDistanceApi.choose(id, offerId, ldSenderPhone()).map { ldRefreshBooking(id) }
    }

    suspend fun ldChoose(order: DeliveryRequest, offer: com.example.api.LdOffer): Result<Unit> = acceptOffer(order, offer.id)

    // ── Courier side ──

    private suspend fun ldCourierPhone(req: DeliveryRequest): String =
        req.driverPhone ?: repository.getPrivacySettings()?.registeredCourierId
            ?.let { repository.getDriverById(it)?.phone }.orEmpty()

    /** Records a failed delivery attempt with its GPS stamp; a return is noted as the outcome. */
    suspend fun ldFailedAttempt(localId: Long, lat: Double, lng: Double, note: String?): Result<com.example.api.LdAttemptResult> {
        val req = repository.getRequestById(localId)
        val id = req?.backendId ?: return Result.failure(ldNoBooking())
        return com.example.api.LongDistanceApi.failedAttempt(id, ldCourierPhone(req), lat, lng, note).onSuccess {
            if (it.returned) { ldStore.saveOutcome(id, "RETURNED"); _ldOutcomes.value = ldStore.outcomes() }
        }
    }

    /** Sends the parcel photo ([kind] PICKUP or DELIVERY) as a base-64 JPEG. */
    suspend fun ldSendPhoto(localId: Long, kind: String, b64: String): Result<Unit> {
        val req = repository.getRequestById(localId)
        val id = req?.backendId ?: return Result.failure(ldNoBooking())
        return com.example.api.LongDistanceApi.sendPhoto(id, com.example.api.LdPayloads.photo(ldCourierPhone(req), kind, b64))
    }

    /** The pickup ([step] `transit`) or the delivery (`complete`) with the 4-digit [code]; the server checks it. */
    suspend fun ldHandoff(localId: Long, step: String, code: String): Result<Unit> {
        val req = repository.getRequestById(localId)
        val id = req?.backendId ?: return Result.failure(ldNoBooking())
        return com.example.api.LongDistanceApi.deliveryStep(id, step, com.example.api.LdPayloads.step(ldCourierPhone(req), code))
    }

    private suspend fun ldReturnStep(localId: Long, step: String, outcome: String, body: org.json.JSONObject): ReturnOutcome {
        val req = repository.getRequestById(localId) ?: return ReturnOutcome.NoLongerYours
        val id = req.backendId ?: return ReturnOutcome.NoLongerYours
        body.put("courier_phone", ldCourierPhone(req))
        val r = com.example.api.LongDistanceApi.deliveryStep(id, step, body)
        if (r.isSuccess) {
            ldStore.saveOutcome(id, outcome); _ldOutcomes.value = ldStore.outcomes()
            return ReturnOutcome.Done
        }
        val e = ldErr(r.exceptionOrNull())
        return when {
            e.kind == com.example.api.LdError.Kind.NETWORK -> ReturnOutcome.Offline
            e.httpCode == 404 || e.httpCode == 410 || e.kind == com.example.api.LdError.Kind.TAKEN -> ReturnOutcome.NoLongerYours
            else -> ReturnOutcome.Refused(com.example.ui.components.ldErrorMessage(e, ldLang()))
        }
    }

    /** The courier brought the parcel back to the sender ([paid]: the return fare was paid). */
    suspend fun confirmParcelReturned(localId: Long, paid: Boolean, lat: Double?, lng: Double?): ReturnOutcome =
        ldReturnStep(localId, "retour-rendu", "RETURNED",
            org.json.JSONObject().put("paid", paid).put("lat", lat ?: org.json.JSONObject.NULL).put("lng", lng ?: org.json.JSONObject.NULL))

    /** The recipient refused to pay: the courier keeps the parcel and brings it back. */
    suspend fun declareRecipientRefusedPayment(localId: Long, lat: Double?, lng: Double?): ReturnOutcome =
        ldReturnStep(localId, "refus-paiement", "REFUSED_PAYMENT",
            org.json.JSONObject().put("lat", lat ?: org.json.JSONObject.NULL).put("lng", lng ?: org.json.JSONObject.NULL))
    // endregion
}
