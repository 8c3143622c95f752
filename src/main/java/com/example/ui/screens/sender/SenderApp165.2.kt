package com.example.ui.screens.sender

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.example.api.FoodOrderInfo
import com.example.api.FoodOrdersApi
import com.example.data.model.DeliveryRequest
import com.example.data.model.ScheduleTime
import com.example.ui.components.LdBookedCodesDialog
import com.example.ui.components.fmt
import com.example.ui.screens.LIVE_STATUSES
import com.example.ui.screens.ReorderRequest
import com.example.ui.screens.RestosTab
import com.example.ui.screens.senderOrders
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay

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
    vm.deliveryExtras.collectAsState()

    var tab by rememberSaveable { mutableStateOf("send") }
    var step by rememberSaveable { mutableStateOf(0) }
    var showAccount by rememberSaveable { mutableStateOf(false) }
    var selectedId by rememberSaveable { mutableStateOf<Long?>(null) }
    var trackSegment by rememberSaveable { mutableStateOf(0) }
    var foodSub by remember { mutableStateOf(false) }
    var openFoodId by remember { mutableStateOf<Long?>(null) }
    var reorderReq by remember { mutableStateOf<ReorderRequest?>(null) }
    var banner by remember { mutableStateOf<TrackBanner?>(null) }
    var touched by remember { mutableStateOf(false) }
    var foodOrders by remember { mutableStateOf(emptyList<FoodOrderInfo>()) }

    val orders = remember(requests, privacy.registeredCourierId, senderBookings, ldCodes) {
        // Booked ids and ids that hold codes are merged, so an order counts as the sender's if it
        // appears in either.
        senderOrders(requests, privacy.registeredCourierId, senderBookings + ldCodes.keys)
    }
    val live = remember(orders) { orders.filter { it.status in LIVE_STATUSES } }
    val liveFood = remember(foodOrders) { foodOrders.filter { it.status in FOOD_LIVE } }

    // Periodic refresh of the sender's deliveries and their statuses.
    LaunchedEffect(Unit) {
        while (true) {
            // Reads the current phone on each pass rather than a captured value, so an edited
            // phone is used without restarting this loop.
            vm.pullSenderDeliveries(vm.senderPhoneInput.value)
            vm.syncSenderOrderStatuses()
            delay(10_000)
        }
    }

    // Periodic refresh of the restaurant orders, as long as a phone number is known.
    LaunchedEffect(senderPhone) {
        while (true) {
            // A blank phone ends the loop. The effect is keyed on senderPhone, so entering a
            // number starts it again.
            if (senderPhone.isBlank()) return@LaunchedEffect
            FoodOrdersApi.myOrders(senderPhone).onSuccess { foodOrders = it }
            delay(30_000)
        }
    }

    var startDecided by remember { mutableStateOf(false) }
    // On first live order, open the tracking tab unless the user already moved on.
    LaunchedEffect(live.isNotEmpty(), liveFood.isNotEmpty()) {
        if (!startDecided && (live.isNotEmpty() || liveFood.isNotEmpty())) {
            startDecided = true
            // Any user navigation sets touched, and that blocks the automatic switch.
            if (!touched && step == 0 && tab == "send") {
                tab = "track"
                selectedId = live.firstOrNull()?.id
            }
        }
    }
    // After 1.5 s the automatic switch to tracking is closed off. Live orders that arrive later
    // never pull the user away from the send tab.
    LaunchedEffect(Unit) {
        delay(1500)
        startDecided = true
    }

    // A booking just went through: switch to tracking it and reset the send form.
    LaunchedEffect(lastBooked) {
        lastBooked?.let { id ->
            selectedId = id
            tab = "track"
            step = 0
            showAccount = false
            trackSegment = 0
            val scheduledAtMs = vm.allRequests.value.firstOrNull { it.id == id }
                ?.let { vm.extrasOf(it) }?.scheduledAtMs
            // A scheduled booking shows its planned time and when the courier search starts. An
            // immediate booking shows the plain sent message.
            banner = if (scheduledAtMs != null) TrackBanner(
                fmt(tr("x_h_plan", lang), ScheduleTime.label(scheduledAtMs, lang)),
                fmt(tr("x_h_plan_s", lang), ScheduleTime.time(ScheduleTime.searchStartMs(scheduledAtMs)))
            ) else TrackBanner(tr("x_sent_title", lang), tr("x_sent_sub", lang))
            vm.senderDropoff.value = null
            vm.senderDropoffLatLng.value = null
            vm.dropoffChosen.value = false
            vm.senderNbPersons.value = 0
            forgetLocated(vm, false)
            // Clearing the id lets the effect rerun for the next booking. The rerun caused by this
            // null does nothing because of the let.
            vm.lastBookedId.value = null
            vm.dismissBookingResult()
        }
    }

    // Each new banner changes the key and restarts the 9 s timer, so only the latest banner is
    // cleared.
    LaunchedEffect(banner) {
        if (banner != null) {
            delay(9000)
            banner = null
        }
    }

    // The selected order vanished from the list: fall back to the first live one.
    LaunchedEffect(orders) {
        if (selectedId != null && orders.none { it.id == selectedId }) {
            // This becomes null when no order is live.
            selectedId = live.firstOrNull()?.id
        }
    }

    // Not Compose state: writes here never trigger recomposition. The map persists across
    // recompositions to hold the previous status per order.
    val lastStatus = remember { mutableMapOf<Long, String>() }
    var withdrawn by remember { mutableStateOf(emptySet<Long>()) }
    // Orders that fell back from ASSIGNED to PENDING were withdrawn by their courier.
    LaunchedEffect(orders) {
        var w = withdrawn
        for (o in orders) {
            // For example, ASSIGNED on one refresh then PENDING on the next marks the order
            // withdrawn. Any later non-PENDING status unmarks it.
            if (lastStatus[o.id] == "ASSIGNED" && o.status == "PENDING") w = w + o.id
            if (o.status != "PENDING") w = w - o.id
            lastStatus[o.id] = o.status
        }
        // The state is assigned only on a real change, to avoid needless recomposition.
        if (w != withdrawn) withdrawn = w
    }

    LaunchedEffect(step) {
        // A send step above 0 requires a ready route. Otherwise the flow falls back to the first
        // step.
        if (step > 0 && !vm.routeReady) step = 0
    }

    BackHandler(showAccount) { showAccount = false }
    // Back steps the send form backward only while the account screen is closed. The account
    // handler above takes precedence.
    BackHandler(!showAccount && tab == "send" && step > 0) { step -= 1 }

    val chrome = SxChrome(unread, sxInitials(senderName), onBell, { touched = true; showAccount = true }, lang)
    // The bar is hidden during later send steps and food sub-screens.
    val barVisible = showAccount ||
        tab == "send" && step == 0 ||
        tab == "track" ||
        tab == "food" && !foodSub

    Column(modifier.fillMaxSize().testTag("sender_screen_root")) {
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                showAccount -> AccountScreen165(vm, lang, snap, orders.size, foodOrders.size,
                    { showAccount = false },
                    { showAccount = false; tab = "track"; trackSegment = 1 })
                tab == "send" -> SendFlow(vm, lang, requests, chrome, snap, step,
                    { touched = true; step = it }, onRecheck)
                tab == "track" -> TrackTab(vm, orders, lang, selectedId,
                    onSelect = { selectedId = it },
                    onNewSend = { tab = "send"; step = 0 },
                    phone = senderPhone,
                    onEdit = { r -> vm.prefillFromRequest(r); tab = "send"; step = 0 },
                    chrome = chrome,
                    foodOrders = foodOrders,
                    onOpenFood = { openFoodId = it; tab = "food" },
                    onReorder = { reorderReq = ReorderRequest(it); tab = "food" },
                    banner = banner,
                    onBannerClose = { banner = null },
                    withdrawn = withdrawn,
                    segment = trackSegment)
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
        if (barVisible) {
            // The badge counts live deliveries plus live food orders, and the food count is passed
            // separately.
            SenderBottomBar(tab, live.size + liveFood.size, liveFood.size, lang) { t ->
                touched = true
                showAccount = false
                tab = t
                trackSegment = 0
            }
        }
    }

    ldJustBooked?.let { booked ->
        val context = LocalContext.current
        // Without a delivery code there is no recipient message to share.
        val msg = booked.codes.delivery?.let {
            LdShare.recipientMessage(lang, booked.requestId, booked.route, it, booked.senderName)
        }
        LdBookedCodesDialog(booked.requestId, booked.route, booked.codes.pickup, booked.codes.delivery, lang,
            { LdShare.sendSms(context, booked, msg) },
            { LdShare.sendWhatsApp(context, booked, msg) },
            { LdShare.shareText(context, msg) },
            { vm.ldJustBooked.value = null }) {
            LdBookedExtras(vm, booked, lang)
        }
    }
}
