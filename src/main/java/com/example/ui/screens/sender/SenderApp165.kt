/*
 * Renders the sender side of a delivery app in Compose. A registration gate picks the signup,
 * waiting or workspace screen from a SenderAccountState snapshot, and two launched effects keep
 * that snapshot fresh. The workspace owns tab, step and selection state. It polls deliveries every
 * 10 seconds and restaurant orders every 30 seconds, and switches to tracking when a booking lands
 * or a first live order appears. SendFlow walks the send form from step 0 to review, choosing
 * parcel or person-transport screens, while SenderBottomBar and BarItem draw the tab bar with
 * live-order badges. A second four-item tab bar, a spring scale modifier, preference keys and thin
 * read/write helpers over MutableState holders sit alongside.
 */
package com.example.ui.screens.sender

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.api.FoodOrderInfo
import com.example.api.FoodOrdersApi
import com.example.data.model.DeliveryRequest
import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.data.model.ScheduleTime
import com.example.data.model.UserPrivacySettings
import com.example.data.model.isLongDistance
import com.example.ui.components.BalanceDueCard
import com.example.ui.components.LdBookedCodesDialog
import com.example.ui.components.fmt
import com.example.ui.screens.LIVE_STATUSES
import com.example.ui.screens.ReorderRequest
import com.example.ui.screens.RestosTab
import com.example.ui.screens.SenderTrackShare
import com.example.ui.screens.SenderVerificationScreen
import com.example.ui.screens.senderOrders
import com.example.ui.util.LdShare
import com.example.ui.util.RefusalTexts
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay

/**
 * Tab identifiers. SenderWorkspace and SenderBottomBar compare against the literals "food", "send"
 * and "track" directly, so these values must stay equal to those literals.
 */
const val TAB_FOOD = "food"
const val TAB_SEND = "send"
const val TAB_TRACK = "track"

/**
 * Sender side, gated by registration.
 *
 *  - Unregistered -> [SenderVerificationScreen]: the name + phone
 *    capture.
 *  - Registered but waiting -> [SenderWaitingScreen]: the holding
 *    screen. Its check-again button bumps a tick that re-runs the
 *    account effect.
 *  - Open -> [SenderWorkspace].
 *
 * Arabic switches the whole tree to right-to-left.
 */
@Composable
fun SenderApp165(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    unread: Int,
    onBell: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the exact code "ar" flips to right-to-left; any other string, including a blank one,
    // keeps left-to-right.
    val layoutDir = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    // Providing the direction at this root means every screen composed below lays out mirrored,
    // not just this composable.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
        // The State object is kept as well as its value so the effects below can read the latest
        // registration from inside a running coroutine, instead of the value captured when they
        // launched.
        val registeredState = viewModel.isSenderRegistered.collectAsState()
        val registered by registeredState
        val refusal by viewModel.registrationRefusal.collectAsState()
        // Remembered, so the account state survives recomposition but is rebuilt if this
        // composable leaves composition.
        val account = remember { SenderAccountState() }
        // The State holder is passed to senderTickEffect, which can then read the live snapshot
        // rather than a copy captured at launch.
        val snapState = account.snapshot.collectAsState()
        val snap by snapState

        // Bumped by the holding screen's "check again" and by the
        // workspace's refresh; it re-runs the effect below.
        val refreshTickState = remember { mutableStateOf(0) }
        var refreshTick by refreshTickState

        // Re-runs when the registration changes or the tick is bumped.
        LaunchedEffect(registered, refreshTick) {
            // A key change cancels the running effect and starts a new one, so an in-flight
            // refresh for an older tick or registration value is abandoned.
            senderRefreshEffect(account, viewModel, registeredState)
        }

        // Re-runs whenever the status, the failure flag or the
        // registration changes.
        val status = snap.status
        val failed = snap.failed
        // Only status and failed are pulled out as keys, so changes to other snapshot fields, such
        // as balanceDue or checking, do not restart this effect.
        LaunchedEffect(status, failed, registered) {
            senderTickEffect(registeredState, snapState, refreshTickState)
        }

        // senderGate folds the registration flag and the snapshot status into one of three gates;
        // Waiting also carries the rejected flag shown on the holding screen.
        when (val gate = senderGate(registered, snap.status)) {
            SenderGate.NeedsSignup -> {
                // A refusal is localized only when one is present; null leaves the signup screen
                // without a refusal message.
                val refusalText = refusal?.let { RefusalTexts.localized(it, lang) }
                SenderVerificationScreen(
                    lang = lang,
                    onSubmit = { name, phone ->
                        // Clear any earlier refusal before the new attempt.
                        viewModel.dismissRegistrationRefusal()
                        viewModel.registerSender(name, phone)
                    },
                    modifier = modifier,
                    refusalMessage = refusalText
                )
            }
            is SenderGate.Waiting -> {
                // The name shown on the holding screen comes from the same name-input flow the
                // workspace uses for the header initials.
                val displayName by viewModel.senderNameInput.collectAsState()
                SenderWaitingScreen(
                    lang = lang,
                    name = displayName,
                    phone = viewModel.registeredSenderPhone(),
                    rejected = gate.rejected,
                    owed = snap.balanceDue,
                    checking = snap.checking,
                    onRefresh = { refreshTick++ },
                    modifier = modifier
                )
            }
            SenderGate.Open -> {
                SenderWorkspace(
                    vm = viewModel,
                    requests = requests,
                    lang = lang,
                    snap = snap,
                    unread = unread,
                    onBell = onBell,
                    onRecheck = { refreshTick++ },
                    modifier = modifier
                )
            }
        }
    }
}

/**
 * Open workspace. Tab, step, account panel, selection and track segment are saveable, while food,
 * banner and reorder state are plain remembered values that reset when state is restored. Effects
 * poll the data, react to new bookings and live orders, and track withdrawn orders. The content
 * area then shows the account panel, the send flow, tracking or restaurants, with the bottom bar
 * below it.
 */
@Composable
private fun SenderWorkspace(
    vm: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    snap: SenderAccountState.Snapshot,
    unread: Int,
    onBell: () -> Unit,
    onRecheck: () -> Unit,
    modifier: Modifier = Modifier
) {
    val privacy by vm.privacySettings.collectAsState()
    val senderName by vm.senderNameInput.collectAsState()
    val senderPhone by vm.senderPhoneInput.collectAsState()
    val senderBookings by vm.senderBookings.collectAsState()
    val ldCodes by vm.ldCodes.collectAsState()
    val ldJustBooked by vm.ldJustBooked.collectAsState()
    val lastBooked by vm.lastBookedId.collectAsState()
    // The value is discarded, but collecting it still makes this composable recompose whenever the
    // delivery extras change.
    vm.deliveryExtras.collectAsState()

    // rememberSaveable keeps these five values across configuration changes and process
    // recreation; the plain remember values below start over in that case.
    var tab by rememberSaveable { mutableStateOf("send") }
    var step by rememberSaveable { mutableStateOf(0) }
    var showAccount by rememberSaveable { mutableStateOf(false) }
    var selectedId by rememberSaveable { mutableStateOf<Long?>(null) }
    var trackSegment by rememberSaveable { mutableStateOf(0) }
    // True while the restaurants tab shows one of its sub-screens, which hides the bottom bar.
    var foodSub by remember { mutableStateOf(false) }
    var openFoodId by remember { mutableStateOf<Long?>(null) }
    var reorderReq by remember { mutableStateOf<ReorderRequest?>(null) }
    var banner by remember { mutableStateOf<TrackBanner?>(null) }
    // Set by any user navigation; once true, the automatic jump to tracking on the first live
    // order no longer happens.
    var touched by remember { mutableStateOf(false) }
    var foodOrders by remember { mutableStateOf(emptyList<FoodOrderInfo>()) }

    // Recomputed only when one of the four keys changes. The sender's own ids are the bookings set
    // plus the keys of the long-distance code map, so ids known only from codes are included too.
    val orders = remember(requests, privacy.registeredCourierId, senderBookings, ldCodes) {
        senderOrders(requests, privacy.registeredCourierId, senderBookings + ldCodes.keys)
    }
    // Live deliveries feed the track badge, the automatic tab switch and the selection fallback;
    // LIVE_STATUSES decides which statuses count.
    val live = remember(orders) { orders.filter { it.status in LIVE_STATUSES } }
    // Restaurant orders count as live only when their status is in FOOD_LIVE.
    val liveFood = remember(foodOrders) { foodOrders.filter { it.status in FOOD_LIVE } }

    // Periodic refresh of the sender's deliveries and their statuses.
    LaunchedEffect(Unit) {
        // The loop runs for as long as the workspace stays composed; leaving composition cancels
        // it at the delay. It reads senderPhoneInput fresh on each pass because this effect is
        // keyed on Unit and never restarts with a new phone.
        while (true) {
            vm.pullSenderDeliveries(vm.senderPhoneInput.value)
            vm.syncSenderOrderStatuses()
            delay(10_000)
        }
    }

    // Periodic refresh of the restaurant orders, as long as a phone number is known.
    LaunchedEffect(senderPhone) {
        while (true) {
            // A blank phone ends the loop, and polling resumes only when senderPhone changes and
            // re-keys the effect. Only onSuccess writes the list, so a failed call keeps the
            // previous orders.
            if (senderPhone.isBlank()) return@LaunchedEffect
            FoodOrdersApi.myOrders(senderPhone).onSuccess { foodOrders = it }
            delay(30_000)
        }
    }

    // One-shot latch, closed by the first live order or by the 1.5 s timeout below, whichever
    // comes first; after that the automatic switch never fires again.
    var startDecided by remember { mutableStateOf(false) }
    // On first live order, open the tracking tab unless the user already moved on.
    LaunchedEffect(live.isNotEmpty(), liveFood.isNotEmpty()) {
        if (!startDecided && (live.isNotEmpty() || liveFood.isNotEmpty())) {
            startDecided = true
            // Switches only while the user has not navigated and is still on the send tab at step
            // 0. The selection becomes null when only restaurant orders are live.
            if (!touched && step == 0 && tab == "send") {
                tab = "track"
                selectedId = live.firstOrNull()?.id
            }
        }
    }
    // A live order first seen after 1500 ms leaves the current tab alone.
    LaunchedEffect(Unit) {
        delay(1500)
        startDecided = true
    }

    // A booking just went through: switch to tracking it and reset the send form.
    LaunchedEffect(lastBooked) {
        // Each non-null id is handled once. Clearing lastBookedId at the end re-keys the effect
        // with null, which does nothing.
        lastBooked?.let { id ->
            selectedId = id
            tab = "track"
            step = 0
            showAccount = false
            trackSegment = 0
            // The request is looked up in allRequests. If it is missing, or its extras have no
            // scheduledAtMs, the banner falls back to the plain sent title and subtitle.
            val scheduledAtMs = vm.allRequests.value.firstOrNull { it.id == id }
                ?.let { vm.extrasOf(it) }?.scheduledAtMs
            // A scheduled booking shows its schedule label plus the time the search starts, which
            // ScheduleTime.searchStartMs derives from the scheduled time.
            banner = if (scheduledAtMs != null) TrackBanner(
                fmt(tr("x_h_plan", lang), ScheduleTime.label(scheduledAtMs, lang)),
                fmt(tr("x_h_plan_s", lang), ScheduleTime.time(ScheduleTime.searchStartMs(scheduledAtMs)))
            ) else TrackBanner(tr("x_sent_title", lang), tr("x_sent_sub", lang))
            // These resets clear the drop-off, its chosen flag and the person count so the next
            // send starts from an empty form.
            vm.senderDropoff.value = ""
            vm.dropoffChosen.value = false
            vm.senderNbPersons.value = 0
            forgetLocated(vm, false)
            // Clearing the id and the booking result consumes the event, so the same booking does
            // not reopen tracking on the next recomposition.
            vm.lastBookedId.value = null
            vm.dismissBookingResult()
        }
    }

    // The banner dismisses itself after 9 s. A new banner restarts the timer, and closing it
    // manually re-keys the effect and cancels the pending delay.
    LaunchedEffect(banner) {
        if (banner != null) {
            delay(9000)
            banner = null
        }
    }

    // The selected order vanished from the list: fall back to the first live one.
    LaunchedEffect(orders) {
        // When no order is live, the selection becomes null.
        if (selectedId != null && orders.none { it.id == selectedId }) {
            selectedId = live.firstOrNull()?.id
        }
    }

    // A plain map, not Compose state, so writing to it never recomposes. It holds each order's
    // status from the previous list, and entries for orders that have left the list stay in it.
    val lastStatus = remember { mutableMapOf<Long, String>() }
    var withdrawn by remember { mutableStateOf(emptySet<Long>()) }
    // Orders that fell back from ASSIGNED to PENDING were withdrawn by their courier.
    LaunchedEffect(orders) {
        // Example: order 7 was ASSIGNED and is now PENDING, so it is added. It stays flagged while
        // PENDING and is removed once any other status arrives. The state is written only when the
        // set actually differs.
        var w = withdrawn
        for (o in orders) {
            if (lastStatus[o.id] == "ASSIGNED" && o.status == "PENDING") w = w + o.id
            if (o.status != "PENDING") w = w - o.id
            lastStatus[o.id] = o.status
        }
        if (w != withdrawn) withdrawn = w
    }

    LaunchedEffect(step) {
        // A step above 0 without a ready route falls back to step 0, for example a step restored
        // by rememberSaveable while the view model has no route. The check runs only when step
        // changes.
        if (step > 0 && !vm.routeReady) step = 0
    }

    // Back closes the account panel first. On the send tab past step 0 it goes back one step;
    // otherwise neither handler is enabled and the system handles back.
    BackHandler(showAccount) { showAccount = false }
    BackHandler(!showAccount && tab == "send" && step > 0) { step -= 1 }

    // Bundles the unread count, the initials, the bell and the account action for the screen
    // headers; opening the account also marks the user as having navigated.
    val chrome = SxChrome(unread, sxInitials(senderName), onBell, { touched = true; showAccount = true }, lang)
    // && binds tighter than ||. The bar is therefore hidden only on send steps 1 and above, or
    // while a restaurant sub-screen is open, unless the account panel is showing. Example: tab
    // "send" at step 2 without the account panel gives false.
    val barVisible = showAccount ||
        tab == "send" && step == 0 ||
        tab == "track" ||
        tab == "food" && !foodSub

    Column(modifier.fillMaxSize().testTag("sender_screen_root")) {
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The account panel covers whichever tab is set. Its second callback opens
                // tracking on segment 1 with no selected order.
                showAccount -> AccountScreen165(vm, lang, snap, orders.size, foodOrders.size,
                    { showAccount = false },
                    { showAccount = false; tab = "track"; trackSegment = 1; selectedId = null })
                tab == "send" -> SendFlow(vm, lang, requests, chrome, snap, step,
                    { touched = true; step = it }, onRecheck)
                // Every callback here moves between tabs itself; editing prefills the form from
                // the request and restarts sending at step 0.
                tab == "track" -> TrackTab(vm, orders, lang, selectedId,
                    onSelect = { selectedId = it },
                    onNewSend = { tab = "send"; step = 0 },
                    phone = senderPhone,
                    onEdit = { r -> vm.prefillFromRequest(r); tab = "send"; step = 0 },
                    chrome = chrome,
                    foodOrders = foodOrders,
                    onOpenFood = { openFoodId = it; tab = "food" },
                    onReorder = { reorderReq = ReorderRequest(it.id, it.restoId); tab = "food" },
                    banner = banner,
                    onBannerClose = { banner = null },
                    withdrawn = withdrawn,
                    segment = trackSegment,
                    onResend = { o -> vm.sendAgain(o); tab = "send"; step = if (o.isLongDistance()) 0 else 3 })
                else -> RestosTab(lang, senderName, vm.registeredSenderPhone(),
                    embedded = true,
                    chrome = chrome,
                    onSubScreen = { foodSub = it },
                    openOrderId = openFoodId,
                    onOrderOpened = { openFoodId = null },
                    reorder = reorderReq,
                    onReorderConsumed = { reorderReq = null })
            }
        }
        // The track badge counts live deliveries plus live restaurant orders, while the food badge
        // counts restaurant orders only. Example: 2 live deliveries and 1 live food order give
        // track 3 and food 1.
        if (barVisible) {
            SenderBottomBar(tab, live.size + liveFood.size, liveFood.size, lang) { t ->
                touched = true
                showAccount = false
                tab = t
                // Any tab change, including re-selecting the current tab, closes the account panel
                // and resets the track segment to 0.
                trackSegment = 0
            }
        }
    }

    // The dialog shows while ldJustBooked is non-null and closes when it is cleared. A share
    // message exists only when a delivery code exists; without one, the three share actions do
    // nothing.
    ldJustBooked?.let { booked ->
        val context = LocalContext.current
        val msg = booked.codes.delivery?.let {
            LdShare.recipientMessage(lang, booked.requestId, booked.route, it, booked.senderName)
        }
        LdBookedCodesDialog(booked.requestId, booked.route, booked.codes.pickup, booked.codes.delivery, lang,
            { shareSms(msg, context, booked) },
            { shareWhatsApp(msg, context, booked) },
            { shareAny(msg, context) },
            { vm.ldJustBooked.value = null }) {
            ldBookedTrackShare(vm, booked, lang)
        }
    }
}

// Top-level helpers of the sender workspace: readers and writers for its delegated
// state, small click and callback handlers that update that state, and the share
// actions for a booked long-distance delivery.

private fun readPrivacy(privacyDelegate: State<UserPrivacySettings>): UserPrivacySettings = privacyDelegate.value

private fun readSenderName(senderNameDelegate: State<String>): String = senderNameDelegate.value

private fun readSenderPhone(senderPhoneDelegate: State<String>): String = senderPhoneDelegate.value

private fun readSenderBookings(senderBookingsDelegate: State<Set<Long>>): Set<Long> = senderBookingsDelegate.value

private fun readLdCodes(ldCodesDelegate: State<Map<Long, com.example.api.LdCodes>>): Map<Long, com.example.api.LdCodes> = ldCodesDelegate.value

private fun readLdJustBooked(ldJustBookedDelegate: State<DeliveryViewModel.LdJustBooked?>): DeliveryViewModel.LdJustBooked? = ldJustBookedDelegate.value

private fun readLastBooked(lastBookedDelegate: State<Long?>): Long? = lastBookedDelegate.value

private fun readExtrasMap(extrasMapDelegate: State<Map<Long, com.example.api.DeliveryExtras>>): Map<Long, com.example.api.DeliveryExtras> = extrasMapDelegate.value

private fun createTabState(): MutableState<String> = mutableStateOf("send")

private fun readTab(tabDelegate: MutableState<String>): String = tabDelegate.value

private fun writeTab(tabDelegate: MutableState<String>, tab: String) { tabDelegate.value = tab }

private fun createStepState(): MutableState<Int> = mutableStateOf(0)

private fun readStep(stepDelegate: MutableState<Int>): Int = stepDelegate.value

private fun writeStep(stepDelegate: MutableState<Int>, step: Int) { stepDelegate.value = step }

private fun createShowAccountState(): MutableState<Boolean> = mutableStateOf(false)

private fun readShowAccount(showAccountDelegate: MutableState<Boolean>): Boolean = showAccountDelegate.value

private fun writeShowAccount(showAccountDelegate: MutableState<Boolean>, show: Boolean) { showAccountDelegate.value = show }

private fun createSelectedIdState(): MutableState<Long?> = mutableStateOf(null)

private fun readSelectedId(selectedIdDelegate: MutableState<Long?>): Long? = selectedIdDelegate.value

private fun writeSelectedId(selectedIdDelegate: MutableState<Long?>, id: Long?) { selectedIdDelegate.value = id }

private fun createTrackSegmentState(): MutableState<Int> = mutableStateOf(0)

private fun readTrackSegment(trackSegmentDelegate: MutableState<Int>): Int = trackSegmentDelegate.value

private fun writeTrackSegment(trackSegmentDelegate: MutableState<Int>, segment: Int) { trackSegmentDelegate.value = segment }

private fun readFoodSub(foodSubDelegate: MutableState<Boolean>): Boolean = foodSubDelegate.value

private fun writeFoodSub(foodSubDelegate: MutableState<Boolean>, sub: Boolean) { foodSubDelegate.value = sub }

private fun readOpenFoodId(openFoodIdDelegate: MutableState<Long?>): Long? = openFoodIdDelegate.value

private fun writeOpenFoodId(openFoodIdDelegate: MutableState<Long?>, id: Long?) { openFoodIdDelegate.value = id }

private fun readReorderReq(reorderReqDelegate: MutableState<com.example.ui.screens.ReorderRequest?>): com.example.ui.screens.ReorderRequest? = reorderReqDelegate.value

private fun writeReorderReq(reorderReqDelegate: MutableState<com.example.ui.screens.ReorderRequest?>, request: com.example.ui.screens.ReorderRequest?) { reorderReqDelegate.value = request }

private fun readBanner(bannerDelegate: MutableState<TrackBanner?>): TrackBanner? = bannerDelegate.value

private fun writeBanner(bannerDelegate: MutableState<TrackBanner?>, banner: TrackBanner?) { bannerDelegate.value = banner }

private fun readTouched(touchedDelegate: MutableState<Boolean>): Boolean = touchedDelegate.value

private fun writeTouched(touchedDelegate: MutableState<Boolean>, touched: Boolean) { touchedDelegate.value = touched }

private fun readFoodOrders(foodOrdersDelegate: MutableState<List<FoodOrderInfo>?>): List<FoodOrderInfo>? = foodOrdersDelegate.value

private fun writeFoodOrders(foodOrdersDelegate: MutableState<List<FoodOrderInfo>?>, list: List<FoodOrderInfo>?) { foodOrdersDelegate.value = list }

private fun readStartDecided(startDecidedDelegate: MutableState<Boolean>): Boolean = startDecidedDelegate.value

private fun writeStartDecided(startDecidedDelegate: MutableState<Boolean>, decided: Boolean) { startDecidedDelegate.value = decided }

private fun readWithdrawn(withdrawnDelegate: MutableState<Set<Long>>): Set<Long> = withdrawnDelegate.value

private fun writeWithdrawn(withdrawnDelegate: MutableState<Set<Long>>, set: Set<Long>) { withdrawnDelegate.value = set }

private fun hideAccount(showAccountDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, false) }

/**
 * No lower bound is applied, so callers must only step back when step is above 0.
 */
private fun stepBack(stepDelegate: MutableState<Int>) { writeStep(stepDelegate, readStep(stepDelegate) - 1) }

private fun showAccountAndTouch(showAccountDelegate: MutableState<Boolean>, touchedDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, true); writeTouched(touchedDelegate, true) }

private fun hideAccountFromPanel(showAccountDelegate: MutableState<Boolean>) { writeShowAccount(showAccountDelegate, false) }

/**
 * Switches to tracking on segment 1 and closes the account panel, without touching the selected
 * order.
 */
private fun openTrackTab(showAccountDelegate: MutableState<Boolean>, tabDelegate: MutableState<String>, trackSegmentDelegate: MutableState<Int>) { writeShowAccount(showAccountDelegate, false); writeTab(tabDelegate, "track"); writeTrackSegment(trackSegmentDelegate, 1) }

private fun touchAndSetStep(touchedDelegate: MutableState<Boolean>, stepDelegate: MutableState<Int>, it: Int) { writeTouched(touchedDelegate, true); writeStep(stepDelegate, it) }

private fun selectBooking(selectedIdDelegate: MutableState<Long?>, it: Long) { writeSelectedId(selectedIdDelegate, it) }

private fun resetToSend(tabDelegate: MutableState<String>, stepDelegate: MutableState<Int>) { writeTab(tabDelegate, "send"); writeStep(stepDelegate, 0) }

/**
 * Long-distance requests restart the form at step 0; all others go straight to review at step 3.
 */
private fun resendAndRoute(vm: DeliveryViewModel, tabDelegate: MutableState<String>, stepDelegate: MutableState<Int>, o: com.example.data.model.DeliveryRequest) { vm.sendAgain(o); writeTab(tabDelegate, "send"); writeStep(stepDelegate, if (o.isLongDistance()) 0 else 3) }

private fun openFood(openFoodIdDelegate: MutableState<Long?>, tabDelegate: MutableState<String>, id: Long) { writeOpenFoodId(openFoodIdDelegate, id); writeTab(tabDelegate, "food") }

private fun reorderFood(reorderReqDelegate: MutableState<ReorderRequest?>, tabDelegate: MutableState<String>, o: FoodOrderInfo) { writeReorderReq(reorderReqDelegate, ReorderRequest(o.id, o.restoId)); writeTab(tabDelegate, "food") }

private fun clearBanner(bannerDelegate: MutableState<TrackBanner?>) { writeBanner(bannerDelegate, null) }

private fun setFoodSub(foodSubDelegate: MutableState<Boolean>, it: Boolean) { writeFoodSub(foodSubDelegate, it) }

private fun clearOpenFood(openFoodIdDelegate: MutableState<Long?>) { writeOpenFoodId(openFoodIdDelegate, null) }

private fun clearReorder(reorderReqDelegate: MutableState<ReorderRequest?>) { writeReorderReq(reorderReqDelegate, null) }

/**
 * Marks the user as having navigated and closes the account panel; the track segment is reset only
 * when the new tab is "track".
 */
private fun onTabSelected(touchedDelegate: MutableState<Boolean>, showAccountDelegate: MutableState<Boolean>, tabDelegate: MutableState<String>, trackSegmentDelegate: MutableState<Int>, t: String) { writeTouched(touchedDelegate, true); writeShowAccount(showAccountDelegate, false); writeTab(tabDelegate, t); if (t == "track") writeTrackSegment(trackSegmentDelegate, 0) }

/**
 * Each share action does nothing when the message is null.
 */
private fun shareWhatsApp(message: String?, context: Context, b: DeliveryViewModel.LdJustBooked) { message?.let { LdShare.whatsApp(context, b.recipientPhone, it) } }

private fun shareSms(message: String?, context: Context, b: DeliveryViewModel.LdJustBooked) { message?.let { LdShare.sms(context, b.recipientPhone, it) } }

private fun shareAny(message: String?, context: Context) { message?.let { LdShare.any(context, it) } }

private fun clearJustBooked(vm: DeliveryViewModel) { vm.ldJustBooked.value = null }

/**
 * Content slot of the booked-codes dialog. It tracks by the booked delivery's backend id, not its
 * local request id, and carries a test tag.
 */
@Composable
private fun ldBookedTrackShare(vm: DeliveryViewModel, b: DeliveryViewModel.LdJustBooked, lang: String) {
    SenderTrackShare(vm, b.backendId, b.recipientPhone, lang, tag = "ld_booked_track_share")
}

/**
 * Four-step send form: 0 is where, 1 is what or passengers, 2 is who, and anything higher is
 * review. The long-distance flag is true only when rules are loaded, enabled, and
 * LongDistance.isLongDistance accepts the form's two route wilayas.
 */
@Composable
fun SendFlow(vm: DeliveryViewModel, lang: String, requests: List<DeliveryRequest>, chrome: SxChrome,
    snap: SenderAccountState.Snapshot, step: Int, onStep: (Int) -> Unit, onRecheck: () -> Unit,
    modifier: Modifier = Modifier) {
    val ldRules by vm.ldRules.collectAsState()
    val ldForm by vm.ldForm.collectAsState()
    val ld = ldRules.let { r ->
        r != null && r.enabled && LongDistance.isLongDistance(ldForm.routeFromWilaya, ldForm.routeToWilaya) }
    // Whether the customer books a ride instead of sending a parcel; starts from the view model's
    // current type.
    val transportModeState = rememberSaveable { mutableStateOf(vm.senderParcelType.value.isPersonTransport()) }
    val transportMode by transportModeState
    Column(modifier = modifier.fillMaxSize()) {
        // The balance card shows only on the first step and only for a positive balance due.
        if (step == 0 && snap.balanceDue > 0.0) {
            Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { BalanceDueCard(snap.balanceDue, lang) }
        }
        if (step == 0) {
            // Parcel vs Transport chip — single-select segmented control.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip calls a switch function that updates both the local mode and the view
                // model's parcel type and person count.
                SxChip("📦  " + tr("x_svc_parcel", lang), !transportMode, { switchToParcel(vm, transportModeState) },
                    Modifier.weight(1f), "svc_parcel")
                SxChip("🧍  " + tr("x_svc_transport", lang), transportMode, { switchToTransport(vm, transportModeState) },
                    Modifier.weight(1f), "svc_transport")
            }
        }
        // Any step of 3 or more renders the review screen, whose jump-back callbacks lead to steps
        // 2, 0, 1 and 2 in that order.
        when (step) {
            0 -> WhereScreen(vm, lang, requests, chrome, { onStep(1) })
            1 -> if (transportMode) {
                    PersonTransportScreen(vm, lang, chrome, { onStep(0) }, { onStep(2) })
                } else {
                    WhatScreen(vm, lang, ld, chrome, { onStep(0) }, { onStep(2) })
                }
            2 -> WhoScreen(vm, lang, ld, requests, chrome, { onStep(1) }, { onStep(3) })
            else -> ReviewScreen(vm, lang, ld, chrome, snap, { onStep(2) }, { onStep(0) }, { onStep(1) }, { onStep(2) }, onRecheck)
        }
    }
}

/** Mode courant : false = colis · true = transport. */
internal fun createTransportMode() = mutableStateOf(false)

/**
 * Resets the person count to 0. The parcel type is reverted to DEFAULT only if it is a
 * person-transport type, so a parcel type chosen earlier is kept.
 */
private fun switchToParcel(vm: DeliveryViewModel, transportMode: MutableState<Boolean>) {
    transportMode.value = false
    vm.senderNbPersons.value = 0
    // Resync du type si on quitte un véhicule
    if (vm.senderParcelType.value.isPersonTransport()) {
        vm.setParcelType(ParcelType.DEFAULT)
    }
}

/**
 * Always selects the scooter type, replacing any vehicle chosen before. The person count is raised
 * to 1 only when it is 0, so an earlier count is kept.
 */
private fun switchToTransport(vm: DeliveryViewModel, transportMode: MutableState<Boolean>) {
    transportMode.value = true
    // Véhicule par défaut : Scooter
    vm.setParcelType(ParcelType.PERSON_SCOOTER)
    if (vm.senderNbPersons.value == 0) vm.senderNbPersons.value = 1
}

/**
 * Three items in a fixed order; the send item never shows a badge. onSelect receives "send",
 * "track" or "food", matching the workspace's tab values.
 */
@Composable
fun SenderBottomBar(tab: String, trackBadge: Int, foodBadge: Int, lang: String, onSelect: (String) -> Unit) {
    Surface(
        modifier = Modifier.testTag("sender_bottom_bar"),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 12.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            BarItem("send",  tr("x_nav_send", lang),  tab == "send",  0,         Modifier.weight(1f), onSelect) { c -> sendIcon(c) }
            BarItem("track", tr("x_nav_track", lang), tab == "track", trackBadge, Modifier.weight(1f), onSelect) { c -> trackIcon(c) }
            BarItem("food",  tr("x_nav_food", lang),  tab == "food",  foodBadge,  Modifier.weight(1f), onSelect) { c -> foodIcon(c) }
        }
    }
}

/**
 * Destinations of TabBar, which is separate from the string tabs used by the sender workspace.
 */
private enum class Tab { Home, Send, Activity, Me }

/**
 * The preferencesDataStore delegate gives one DataStore per file name in the process; the keys
 * below name entries in that store.
 */
private val Context.dataStore by preferencesDataStore(name = "ts4_prefs")
internal val KEY_ONBOARDED = booleanPreferencesKey("onboarded")
internal val KEY_DARK = booleanPreferencesKey("dark_mode")
internal val KEY_BIO = booleanPreferencesKey("biometric")
private val AVATAR_URI = stringPreferencesKey("avatar_uri")

private val AppShape = RoundedCornerShape(16.dp)

/* ============================== POP (SPRING) ============================== */

private fun Modifier.pop(target: Float, spring: Float = Spring.StiffnessMediumLow): Modifier = composed {
    // composed gives each use of the modifier its own animation state. A change of target animates
    // the scale with a medium-bouncy spring, so it overshoots before settling.
    val s by animateFloatAsState(target, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = spring), label = "pop")
    // Scaling in the graphics layer leaves the measured size unchanged, so neighbouring elements
    // do not move.
    graphicsLayer { scaleX = s; scaleY = s }
}

/* ============================== TAB BAR ============================== */

@Composable
private fun TabBar(active: Tab, resultsCount: Int, onSelect: (Tab) -> Unit) {
    // Four fixed English labels, not run through tr; only Activity can show a badge, taken from
    // resultsCount.
    Surface(tonalElevation = 0.dp, shadowElevation = 8.dp, color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 4.dp, vertical = 6.dp)) {
            BarItem("home", "Home", active == Tab.Home, 0, Modifier.weight(1f), { onSelect(Tab.Home) }) { tint ->
                Icon(Icons.Filled.Home, null, tint = tint, modifier = Modifier.size(22.dp))
            }
            BarItem("send", "Send", active == Tab.Send, 0, Modifier.weight(1f), { onSelect(Tab.Send) }) { tint ->
                SparkleSlot(tint)
            }
            BarItem("activity", "Activity", active == Tab.Activity, resultsCount, Modifier.weight(1f), { onSelect(Tab.Activity) }) { tint ->
                Icon(Icons.Filled.Timer, null, tint = tint, modifier = Modifier.size(22.dp))
            }
            BarItem("me", "Me", active == Tab.Me, 0, Modifier.weight(1f), { onSelect(Tab.Me) }) { tint ->
                Icon(Icons.Filled.Person, null, tint = tint, modifier = Modifier.size(22.dp))
            }
        }
    }
}

@Composable
private fun SparkleSlot(tint: Color) {
    // A star on a rounded square filled with the tint at 15 % alpha, so the send item follows the
    // selected or unselected colour.
    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(30.dp)) {
        Box(Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(tint.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
            Text("★", color = tint, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun BarItem(
    id: String,
    label: String,
    selected: Boolean,
    badge: Int,
    modifier: Modifier,
    onSelect: (String) -> Unit,
    icon: @Composable (Color) -> Unit,
) {
    // Primary colour when selected, onSurfaceVariant otherwise; the same tint is passed to the
    // icon slot and used for the label.
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // Role.Tab tells accessibility services this is a tab. The test tag "tab_<id>" is applied
    // after the padding, inside the clickable area.
    Column(
        modifier = modifier
            .heightIn(min = 60.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Tab, onClick = { onSelect(id) })
            .padding(vertical = 6.dp)
            .testTag("tab_$id"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Badge sits over the icon's top-end corner
        Box(contentAlignment = Alignment.TopEnd) {
            Box(Modifier.padding(horizontal = 10.dp).height(28.dp), contentAlignment = Alignment.Center) { icon(tint) }
            // The badge appears only for counts above zero. Its 18 dp minimum size widens as
            // digits are added, and the count is shown in full, without a cap.
            if (badge > 0) {
                Box(
                    Modifier.defaultMinSize(minWidth = 18.dp, minHeight = 18.dp)
                        .clip(CircleShape).background(Sx.orange)
                        .testTag("tab_badge_$id"),
                    contentAlignment = Alignment.Center
                ) { Text(badge.toString(), color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 4.dp)) }
            }
        }
        // The label is limited to one line, and the selected item uses a heavier weight.
        Text(label, color = tint, fontSize = 13.sp, fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold, maxLines = 1)
    }
}
