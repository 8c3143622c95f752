/*
 * Lets a courier announce and cancel long-distance trips between wilayas. MyTripsCard owns the
 * side effects: it polls the courier's trips every minute and keeps the busy, error and refresh
 * state. It hands announcements to createTripFromForm and cancellations to cancelTripAndRefresh on
 * its coroutine scope. MyTripsContent only draws: the active trips, the announce form and a cancel
 * confirmation dialog, and it reports user actions through onAnnounce and onCancel. Changing the
 * refresh counter restarts the polling loop, so a new list is fetched at once. ldCourierBlockText
 * separately turns a courier block reason into a translated message.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.api.LdError
import com.example.api.LdTrip
import com.example.api.LongDistanceApi
import com.example.api.Wilaya
import com.example.data.model.DriverProfile
import com.example.data.model.LdTimes
import com.example.data.model.LongDistance
import com.example.data.model.VehicleType
import com.example.ui.components.LdErrorLine
import com.example.ui.components.LdTimeChooser
import com.example.ui.components.WilayaPicker
import com.example.ui.components.ldArrow
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/**
 * Returns null when there is no block, so callers can use the result directly as an optional
 * message; each block reason has its own translation key, e.g. VEHICLE gives the text for
 * ld_err_vehicle in lang.
 */
fun ldCourierBlockText(block: LongDistance.CourierBlock?, lang: String): String? = when (block) {
    null -> null
    LongDistance.CourierBlock.NOT_CERTIFIED -> Translations.get("ld_err_not_certified", lang)
    LongDistance.CourierBlock.VEHICLE -> Translations.get("ld_err_vehicle", lang)
}

/**
 * بطاقة "رحلاتي" للزبّار بين الولايات: يعلن رحلة جديدة
 * (من ولاية → إلى ولاية + موعد الانطلاق + عدد، وملاحظة اختيارية)،
 * ويُلغي رحلاته القائمة.
 */
@Composable
fun MyTripsCard(
    viewModel: DeliveryViewModel, driver: DriverProfile, vehicle: VehicleType, lang: String
) {
    // Tied to this composable, so announce and cancel coroutines launched from it are cancelled if
    // the card leaves composition.
    val scope = rememberCoroutineScope()
    val wilayas by viewModel.ldWilayas.collectAsState()
    val rules by viewModel.ldRules.collectAsState()
    // Last successfully fetched list; it starts empty and keeps its old value when a fetch fails,
    // because only onSuccess writes it.
    var trips by remember { mutableStateOf<List<LdTrip>>(emptyList()) }
    // Counter whose only use here is as a key of the polling effect; any change restarts the loop
    // and forces an immediate fetch instead of waiting out the 60-second delay.
    val refreshState = remember { mutableStateOf(0) }
    val refresh by refreshState
    // busy, error and refresh are kept as explicit MutableState holders, and the suspend helpers
    // receive the holders themselves rather than their current values.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<LdError?>(null) }
    val error by errorState

    // جلب دوري خفيف (رحلاتي) وإلغاء فوري عند مغادرة الشاشة
    LaunchedEffect(driver.phone, refresh) {
        // Fetches first, then waits; the loop ends only when the effect is cancelled, either by
        // leaving composition or by driver.phone or refresh changing, which starts a new loop.
        while (true) {
            LongDistanceApi.myTrips(driver.phone).onSuccess { trips = it }
            kotlinx.coroutines.delay(60_000)
        }
    }

    // Until rules arrive, or when they are null, the capacity stepper is capped at 20.
    MyTripsContent(
        trips = trips, wilayas = wilayas, maxCapacity = rules?.tripMaxCapacity ?: 20,
        busy = busy, error = error, lang = lang,
        onAnnounce = { f, to, dep, cap, note, resetForm ->
            busy = true
            // The form closes and the note clears only on success, so a failed announce keeps
            // what the courier typed; busy is cleared on both paths.
            scope.launch {
                // busy was set before this launch, which disables the announce button and every
                // cancel button at once, so a second tap cannot start a parallel request.
                createTripFromForm(driver, vehicle, f, to, dep, cap, note, resetForm, errorState, refreshState, busyState)
            }
        },
        onCancel = { t ->
            busy = true
            scope.launch { cancelTripAndRefresh(t, driver, errorState, refreshState, busyState) }
        }
    )
}

/** واجهة العرض المستقلة (بلا تأثيرات). */
@Composable
fun MyTripsContent(
    trips: List<LdTrip>, wilayas: List<Wilaya>, maxCapacity: Int,
    busy: Boolean, error: LdError?, lang: String,
    onAnnounce: (from: Int, to: Int, departureAtMs: Long, capacity: Int, note: String,
                 resetForm: () -> Unit) -> Unit,
    onCancel: (LdTrip) -> Unit,
    initialOpen: Boolean = false, initialFrom: Int? = null, initialTo: Int? = null
) {
    // Only local UI state lives here; initialOpen, initialFrom and initialTo let a caller start
    // with the form already open and prefilled.
    var open by remember { mutableStateOf(initialOpen) }
    // Read again each time the form opens or closes, giving the time chooser a fixed reference
    // instant while the form stays open.
    val now = remember(open) { System.currentTimeMillis() }
    var from by remember { mutableStateOf<Int?>(initialFrom) }
    var to by remember { mutableStateOf<Int?>(initialTo) }
    // Computed once on first composition and not keyed to open, so reopening the form does not
    // reset it.
    var departure by remember { mutableStateOf(LdTimes.defaultDeparture(System.currentTimeMillis())) }
    // Starts at 2; the stepper keeps it within 1..maxCapacity from the first press on.
    var capacity by remember { mutableStateOf(2) }
    var tripNote by remember { mutableStateOf("") }
    // Non-null means the confirmation dialog is showing for that trip; the Cancel button on a row
    // only sets this.
    var cancelTrip by remember { mutableStateOf<LdTrip?>(null) }

    Card(modifier = Modifier.fillMaxWidth().testTag("ld_trips_card"), shape = RoundedCornerShape(16.dp)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🧭 " + Translations.get("ld_my_trips", lang), fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The close button and the open button below share the test tag ld_announce_toggle;
            // only one exists at a time, because one needs open and the other needs !open.
            if (open) TextButton(onClick = { open = false }, modifier = Modifier.testTag("ld_announce_toggle")) {
                Text(Translations.get("close", lang), fontWeight = FontWeight.Bold)
            }
            }
            Text(Translations.get("ld_trips_help", lang), style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)

            // Only OPEN and FULL trips are listed; trips with any other status stay in trips but
            // are not drawn.
            val active = trips.filter { it.status == "OPEN" || it.status == "FULL" }
            // The empty hint shows only when nothing is active and the form is closed.
            if (active.isEmpty() && !open) {
                Text(Translations.get("ld_no_trip", lang), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            active.forEach { t ->
                Row(modifier = Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                    .padding(start = 10.dp, top = 8.dp, end = 4.dp, bottom = 8.dp)
                    .testTag("ld_trip_" + t.id), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(routeOf(lang, t), fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium)
                        Text("🛫 " + LdTimes.label(t.departureAtMs, lang),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // The translation is a format string filled with taken and then
                            // capacity, e.g. taken 3 and capacity 5 fill its two placeholders in
                            // that order.
                            Text(String.format(Translations.get("ld_trip_parcels", lang), t.taken, t.capacity),
                                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                            val full = t.status == "FULL"
                            // The key is built from the status, so FULL reads ld_trip_status_full;
                            // FULL is drawn in amber and the other listed status, OPEN, in green.
                            Text(Translations.get("ld_trip_status_" + t.status.lowercase(), lang),
                                color = if (full) LdAmber else LdGreen, fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier
                                    .background((if (full) LdAmber else LdGreen).copy(alpha = 0.12f), RoundedCornerShape(6.dp))
                                    .padding(horizontal = 6.dp, vertical = 1.dp))
                        }
                        // Null or blank notes show nothing; longer ones are cut to two lines with
                        // an ellipsis.
                        t.note?.takeIf { it.isNotBlank() }?.let {
                            Text("📝 $it", style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    // Only opens the confirmation dialog; nothing is cancelled until it is
                    // confirmed.
                    TextButton(onClick = { cancelTrip = t }, enabled = !busy,
                        modifier = Modifier.testTag("ld_trip_cancel_" + t.id),
                        colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD32F2F))) {
                        Text(Translations.get("cancel", lang), fontWeight = FontWeight.Bold)
                    }
                }
            }

            if (!open) {
                OutlinedButton(onClick = { open = true }, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("ld_announce_toggle")) {
                    Text("＋ " + Translations.get("ld_announce_trip", lang), fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center)
                }
            }
            if (open) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    WilayaPicker(Translations.get("ld_from_wilaya", lang), wilayaByCode(wilayas, from),
                        wilayas, lang, "ld_trip_from") { from = it.code }
                    WilayaPicker(Translations.get("ld_to_wilaya", lang), wilayaByCode(wilayas, to),
                        wilayas, lang, "ld_trip_to") { to = it.code }
                    LdTimeChooser(label = Translations.get("ld_departure", lang), valueMs = departure,
                        nowMs = now, lang = lang, tag = "ld_trip_dep") { departure = it }

                    // عدد الأمانات المتاحة في رحلتي
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(Translations.get("ld_trip_capacity", lang),
                            style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f))
                        // Floor of 1: pressing minus at 1 leaves 1.
                        FilledTonalButton(onClick = { capacity = (capacity - 1).coerceAtLeast(1) },
                            modifier = Modifier.size(48.dp).testTag("ld_trip_capacity_minus"),
                            contentPadding = PaddingValues(0.dp)) { Text("−") }
                        Text("$capacity", modifier = Modifier.widthIn(min = 40.dp).padding(horizontal = 4.dp)
                            .testTag("ld_trip_capacity"),
                            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                        // Ceiling of maxCapacity: with maxCapacity 20, pressing plus at 20 leaves
                        // 20.
                        FilledTonalButton(onClick = { capacity = (capacity + 1).coerceAtMost(maxCapacity) },
                            modifier = Modifier.size(48.dp).testTag("ld_trip_capacity_plus"),
                            contentPadding = PaddingValues(0.dp)) { Text("+") }
                    }
                    // Input longer than 200 characters, such as a paste, is truncated instead of
                    // rejected.
                    OutlinedTextField(value = tripNote, onValueChange = { tripNote = it.take(200) },
                        label = { Text(Translations.get("ld_note", lang), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        singleLine = true, modifier = Modifier.fillMaxWidth())

                    // from == to can only hold here when both are set, so checking from for null
                    // is enough.
                    if (from != null && from == to) {
                        Text("⚠ " + Translations.get("ld_err_same_wilaya_trip", lang),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.testTag("ld_trip_same_wilaya"))
                    }
                    // The enabled check already requires both codes and that they differ; the
                    // nested lets turn the nullable state into plain Ints for onAnnounce.
                    Button(onClick = {
                        from?.let { f ->
                            to?.let { tt ->
                                onAnnounce(f, tt, departure, capacity, tripNote) {
                                    // This reset lambda is handed to onAnnounce for the caller to
                                    // run; it closes the form and clears the note but leaves from,
                                    // to, departure and capacity for the next announcement.
                                    open = false; tripNote = ""
                                }
                            }
                        }
                    }, enabled = from != null && to != null && from != to && !busy,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("ld_announce_btn")) {
                        Text(Translations.get("ld_announce_trip", lang), fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center)
                    }
                }
            }
            LdErrorLine(error, lang)
        }
    }

    // The dialog is drawn outside the Card for whichever trip was picked; confirm clears the
    // selection before calling onCancel, while dismissing or Not yet only clears it.
    cancelTrip?.let { t ->
        AlertDialog(onDismissRequest = { cancelTrip = null },
            title = { Text(Translations.get("ld_cancel_trip", lang), fontWeight = FontWeight.Bold) },
            text = { Text(routeOf(lang, t) + " · " + LdTimes.label(t.departureAtMs, lang)) },
            confirmButton = {
                Button(onClick = { cancelTrip = null; onCancel(t) },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))) {
                    Text(Translations.get("ld_cancel_trip", lang))
                }
            }, dismissButton = {
                TextButton(onClick = { cancelTrip = null }) {
                    Text(Translations.get("ld_not_yet", lang))
                }
            })
    }
}

/**
 * Null when no code is chosen or when the code is not in the current list, e.g. before wilayas
 * have loaded.
 */
private fun wilayaByCode(wilayas: List<Wilaya>, code: Int?) = code?.let { c -> wilayas.firstOrNull { it.code == c } }

/**
 * A missing wilaya at either end shows as ?, so a trip still renders when its wilaya data is
 * absent.
 */
private fun routeOf(lang: String, t: LdTrip): String =
    (t.fromWilaya?.name(lang) ?: "?") + ldArrow(lang) + (t.toWilaya?.name(lang) ?: "?")

/**
 * Status chip colours, used for the label text and, at 12% alpha, for its background.
 */
private val LdGreen = Color(0xFF2E7D32)
private val LdAmber = Color(0xFFB45309)
