package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AdminSettings
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.ParcelType
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import com.example.push.PushRegistrar
import java.util.LinkedHashSet
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the sender form state and the repository streams, and starts push registration, seeding
 * and the background loops as soon as it is constructed.
 */
class DeliveryViewModel @Inject constructor(
    application: Application,
    private val repository: DeliveryRepository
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
    /**
     * This stays null until a booking has been made.
     */
    private val _lastBookedId = MutableStateFlow<Long?>(null)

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
    val allRequests: StateFlow<List<DeliveryRequest>> = repository.getAllRequests()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Like allRequests, the upstream stays active for 5 s after the last collector leaves, so a
     * brief UI recreation does not restart the query. Until the first emission the value is an
     * empty list.
     */
    val allDrivers: StateFlow<List<DriverProfile>> = repository.getAllDrivers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allNotifications: StateFlow<List<NotificationAlert>> = repository.getAllNotifications()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null emissions are skipped, so the value holds the last non-null settings, starting from
     * AdminSettings().
     */
    val adminSettings: StateFlow<AdminSettings> = repository.getAdminSettings()
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AdminSettings())
    // User privacy / security settings; the defaults apply until the repository emits a value.
    val privacySettings: StateFlow<UserPrivacySettings> = repository.getPrivacySettings()
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserPrivacySettings())

    private companion object {
        const val TAG = "DeliveryViewModel"
    }

    init {
        // Seeding finishes before the transit loop starts, so that loop always sees the default
        // data. The loops started below do not wait for seeding.
        viewModelScope.launch {
            repository.seedDatabaseWithDefaults()
            startTransitSimulationLoop() // Start the transit loop once the defaults are seeded
        }
        // These start straight away in the same init block, alongside the seeding coroutine.
        startCourierLocationLoop()
        startSenderPendingReminder()
        startCourierPendingReminder()
        syncTariffsFromBackend()
        remindedPendingOrders = LinkedHashSet()
        // Ordering of request statuses; DELIVERED and CANCELLED share the final rank.
        statusRank = mapOf(
            "PENDING" to 0, "ASSIGNED" to 1, "IN_TRANSIT" to 2,
            "DELIVERED" to 3, "CANCELLED" to 3
        )
    }
}
