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
    )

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
            !com.example.data.model.LongDistance.isLongDistance(f.fromWilaya, f.toWilaya)) {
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
                .also { ldJustBooked.value = it; ldRappel.reset() }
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
            status = s.status, driverName = s.assignedCourier ?: req.driverName,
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
