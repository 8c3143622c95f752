/*
 * Draws the sender's Track tab. When `selectedId` matches an order, only its detail is drawn;
 * otherwise a list is drawn, split into a live segment and a finished segment that can be searched
 * and filtered by delivered or not. `OrderDetail` puts together the hero state from `heroOf`, the
 * money lines, the courier call button and chat, couriers' offers, sharing, cancellation with a
 * confirm dialog, rating, and resend or edit. Several blocks run loops keyed on the order or
 * backend id: a one-second clock, a chat sync about every 5 s and an offers fetch about every 5 s.
 * Compose cancels each loop when its block leaves composition or its key changes.
 */
package com.example.ui.screens.sender

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.api.FoodOrderInfo
import com.example.api.OffersApi
import com.example.api.OffersSnapshot
import com.example.api.canCallCourier
import com.example.data.model.CancelQuote
import com.example.data.model.DeliveryRequest
import com.example.data.model.isLongDistance
import com.example.ui.components.SenderOffersPanel
import com.example.ui.components.fmt
import com.example.ui.screens.FoodOrderRow
import com.example.ui.screens.LIVE_STATUSES
import com.example.ui.screens.LdSenderTrackPanel
import com.example.ui.screens.SenderTrackShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Track tab: the sender's orders (live or finished, segment 0/1), the food orders, and the
 * selected order's detail — hero, money lines, courier and chat, offers, share, cancel, rating,
 * edit and resend.
 */
@Composable
fun TrackTab(
    vm: DeliveryViewModel,
    orders: List<DeliveryRequest>,
    lang: String,
    selectedId: Long?,
    onSelect: (Long?) -> Unit,
    onNewSend: () -> Unit,
    phone: String,
    onEdit: (DeliveryRequest) -> Unit,
    chrome: SxChrome,
    foodOrders: List<FoodOrderInfo>,
    onOpenFood: (Long) -> Unit,
    onReorder: (FoodOrderInfo) -> Unit,
    banner: TrackBanner?,
    onBannerClose: () -> Unit,
    withdrawn: Set<Long>,
    segment: Int,
    onResend: (DeliveryRequest) -> Unit = onEdit,
) {
    // Keyed on `segment`: when the caller passes a new segment the local choice resets to it.
    // Otherwise chip taps change it, and the choice survives configuration changes.
    var seg by rememberSaveable(segment) { mutableStateOf(segment) }
    var query by rememberSaveable { mutableStateOf("") }
    // Finished-list filter: 0 shows all, 1 shows delivered only, 2 shows every other finished
    // status.
    var filter by rememberSaveable { mutableStateOf(0) }
    // Null when nothing is selected or the selected id is no longer in `orders`; in both cases the
    // list is shown instead.
    val selected = orders.firstOrNull { it.id == selectedId }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).testTag("track_root")) {
        SxHeader(tr("x_nav_track", lang), chrome = chrome, testTag = "track_title")
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The booking banner sits above both the detail and the list, so it stays visible
            // while an order is open.
            banner?.let { SxBanner(it.sub, BannerKind.GREEN, title = it.title, tag = "track_banner", onClose = onBannerClose) }
            // After the detail, `return@Column` stops the rest of the column, so segments and list
            // are not drawn under it.
            if (selected != null) {
                TextButton(onClick = { onSelect(null) }, modifier = Modifier.testTag("track_back")) { Text("‹ " + tr("x_back", lang)) }
                OrderDetail(vm, selected, lang, selected.id in withdrawn, { onEdit(selected) }, { onResend(selected) })
                return@Column
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SxChip(tr("x_tr_live", lang), seg == 0, { seg = 0 }, Modifier.weight(1f), "track_seg_live")
                SxChip(tr("x_tr_done", lang), seg == 1, { seg = 1 }, Modifier.weight(1f), "track_seg_done")
            }
            if (seg == 0) {
                // Live food orders are drawn before live deliveries. "Live" means `LIVE_STATUSES`
                // for deliveries and `FOOD_LIVE` for food.
                val live = orders.filter { it.status in LIVE_STATUSES }
                val liveFood = foodOrders.filter { it.status in FOOD_LIVE }
                liveFood.forEach { o -> FoodOrderRow(order = o, lang = lang, onTrack = { onOpenFood(o.id) }) }
                live.forEach { o -> OrderRow(o, lang, o.id in withdrawn) { onSelect(o.id) } }
                // The empty state and its "send first" button show only when both live lists are
                // empty.
                if (live.isEmpty() && liveFood.isEmpty()) {
                    Text(tr("x_tr_empty", lang), fontSize = Sx.body, fontWeight = FontWeight.ExtraBold, modifier = Modifier.testTag("track_empty"))
                    Text(tr("x_tr_empty_s", lang), fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    SxButton(tr("x_send_first", lang), onNewSend, Modifier.fillMaxWidth(), testTag = "track_send_first")
                }
            } else {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().testTag("track_search"),
                    placeholder = { Text(tr("x_hs_ph", lang)) }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("x_hf_all", "x_hf_ok", "x_hf_no").forEachIndexed { i, k ->
                        SxChip(tr(k, lang), filter == i, { filter = i }, testTag = "track_filter_$i")
                    }
                }
                // The query is trimmed. An empty query matches every order.
                val q = query.trim()
                // `(filter == 1) == (status == "DELIVERED")` keeps delivered orders for filter 1
                // and all others for filter 2. For example, "CANCELLED" with filter 2 gives false
                // == false, so it is kept. The search matches recipient or either address,
                // ignoring case.
                orders.filter { it.status !in LIVE_STATUSES }
                    .filter { filter == 0 || (filter == 1) == (it.status == "DELIVERED") }
                    .filter { q.isEmpty() || listOf(it.recipientName, it.pickupAddress, it.dropoffAddress).any { s -> s.contains(q, true) } }
                    .forEach { o -> OrderRow(o, lang, false) { onSelect(o.id) } }
                // Food search matches the restaurant name, or `restoId` when the name is null,
                // plus the first element of each item pair. Only finished food rows get a reorder
                // action.
                foodOrders.filter { it.status !in FOOD_LIVE }
                    .filter { filter == 0 || (filter == 1) == (it.status == "DELIVERED") }
                    .filter { q.isEmpty() || (listOf(it.restoName ?: it.restoId) + it.items.map { i -> i.first }).any { s -> s.contains(q, true) } }
                    .forEach { o ->
                        FoodOrderRow(order = o, lang = lang, onTrack = { onOpenFood(o.id) }, onReorder = { onReorder(o) })
                    }
            }
            // Trailing space keeps the last row clear of the screen bottom when scrolled to the
            // end.
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun OrderRow(o: DeliveryRequest, lang: String, withdrawn: Boolean, onClick: () -> Unit) {
    // Any status other than the four named ones, such as a cancellation, shows the "not delivered"
    // pill.
    val chip = when (o.status) {
        "PENDING" -> tr("x_chip_pending", lang)
        "ASSIGNED" -> tr("x_chip_assigned", lang)
        "IN_TRANSIT" -> tr("x_chip_transit", lang)
        "DELIVERED" -> tr("x_pill_ok", lang)
        else -> tr("x_pill_no", lang)
    }
    Row(
        Modifier.fillMaxWidth().clip(sxShape).background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick).padding(12.dp).testTag("track_order_${o.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            // When the recipient name is blank, the dropoff address stands in as the row's title.
            Text(o.recipientName.ifBlank { o.dropoffAddress }, fontSize = Sx.body, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${o.pickupAddress} → ${o.dropoffAddress}", fontSize = Sx.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (withdrawn) Text(tr("x_h_withdrawn", lang), fontSize = Sx.small, color = Sx.orangeInk)
        }
        Text(chip, fontSize = Sx.small, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun OrderDetail(vm: DeliveryViewModel, order: DeliveryRequest, lang: String, withdrawn: Boolean,
    onEdit: () -> Unit, onResend: () -> Unit) {
    val ctx = LocalContext.current
    val conditions by vm.conditions.collectAsState()
    val extras = vm.extrasOf(order)
    val ld = order.isLongDistance()
    // `now` is ticked by the loop below. It drives the waited minutes, the hero and the cancel
    // info, so they update every second.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Saved per order id, so after a rotation the hero still knows the sender cancelled this order
    // from here.
    var cancelledByMe by rememberSaveable(order.id) { mutableStateOf(false) }
    // Reset to null whenever a different order is opened, so one order's quote never shows on
    // another.
    var quote by remember(order.id) { mutableStateOf<CancelQuote?>(null) }
    var askCancel by remember { mutableStateOf(false) }
    // The one-second clock runs as long as this order's detail stays composed, and restarts when
    // the order id changes.
    LaunchedEffect(order.id) { while (true) { delay(1000); now = System.currentTimeMillis() } }
    // Asked again when the free window ends and when the confirm dialog opens, so the late fee shows before confirming.
    val freeWindowOver = quote?.freeUntilMs?.let { it in 1..now } == true
    // Only ASSIGNED orders fetch a quote. `freeWindowOver` is true once `freeUntilMs` is between 1
    // and `now`: for example, `freeUntilMs` 1000 flips it at `now` = 1000. A value of 0 or less
    // never counts. The flip re-keys the effect, so the quote is refreshed exactly once at the
    // deadline.
    LaunchedEffect(order.id, order.status, freeWindowOver, askCancel) { if (order.status == "ASSIGNED") quote = vm.cancelQuote(order) }

    // Timings are a map by order id. A missing entry passes null to the hero.
    val timings by vm.deliveryTimings.collectAsState()
    // All hero inputs are gathered here, including the waited minutes since the order's timestamp
    // at the current tick, and whether this sender cancelled.
    val hero = heroOf(HeroInput(order, extras, lang, now, waitedMinutes(order.timestamp, now), timing = timings[order.id],
        remainingKm = vm.remainingKm(order), longDistance = ld, withdrawn = withdrawn, cancelledByMe = cancelledByMe))
    Column(Modifier.fillMaxWidth().clip(sxShape).background(MaterialTheme.colorScheme.primaryContainer).padding(14.dp)
        .testTag("track_hero"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        hero.pill?.let { Text(it, fontSize = Sx.small, fontWeight = FontWeight.ExtraBold, color = Sx.orangeInk) }
        Text(hero.title, fontSize = Sx.big, fontWeight = FontWeight.ExtraBold, modifier = Modifier.testTag("track_hero_title"))
        hero.line?.let { Text(it, fontSize = Sx.body) }
        // A negative progress hides the bar. Otherwise progress is out of 4, so 2 draws a
        // half-full bar.
        if (hero.progress >= 0) LinearProgressIndicator(progress = { hero.progress / 4f }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
        hero.steps.forEachIndexed { i, s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Dots up to and including the current step are filled, and the current step's
                // label is bold.
                Box(Modifier.size(10.dp).clip(CircleShape).background(if (i <= hero.progress) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant))
                Spacer(Modifier.width(8.dp))
                Text(s, fontSize = Sx.small, fontWeight = if (i == hero.progress) FontWeight.ExtraBold else FontWeight.Normal)
            }
        }
        hero.note?.let { SxBanner(it, BannerKind.AMBER) }
        hero.footnote?.let { Text(it, fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
    // Long-distance orders get their own tracking panel, with its banner turned off because the
    // hero already heads the screen.
    if (ld) LdSenderTrackPanel(vm, order, lang, showBanner = false)

    // `moneyLines` returns the pay line and, when they apply, the cash-on-delivery line and its
    // sub-line.
    val money = moneyLines(order, extras, lang, ld)
    Text(money.pay, fontSize = Sx.body, fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("track_money"))
    money.cod?.let { Text(it, fontSize = Sx.body) }
    money.codSub?.let { Text(it, fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant) }

    // Courier: call and chat once one is assigned.
    if (order.driverName.isNullOrBlank()) {
        // With no courier assigned, the waiting text shows only while the order is PENDING.
        // Finished orders without a courier show nothing here.
        if (order.status == "PENDING") {
            Text(tr("x_c_wait", lang), fontWeight = FontWeight.Bold, fontSize = Sx.body)
            Text(tr("x_c_wait_s", lang), fontSize = Sx.small)
        }
    } else if (order.status in LIVE_STATUSES) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🛵 " + order.driverName, Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = Sx.body)
            // `ACTION_DIAL` opens the dialer with the number filled in and does not place the
            // call. `runCatching` swallows a failed start, such as no dialer app.
            // `FLAG_ACTIVITY_NEW_TASK` lets the start work from any context.
            if (extras.canCallCourier()) {
                TextButton(onClick = { runCatching { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${extras?.courierPhone}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } },
                    modifier = Modifier.testTag("track_call")) { Text(tr("x_c_call", lang)) }
            }
        }
        // Chat appears only while a named courier is on a live order.
        TrackChat(vm, order, lang)
    }

    // Offers show only for pending, short-distance orders that already have a backend id. The
    // phone typed in the sender form wins over the registered one.
    if (order.status == "PENDING" && order.backendId != null && !ld) OffersBlock(order.backendId, order.timestamp, vm.senderPhoneInput.value.ifBlank { vm.registeredSenderPhone() }, lang)
    if (order.status in LIVE_STATUSES) SenderTrackShare(vm, order.backendId, order.recipientPhone, lang)

    // `cancelInfo` decides the shown text, whether it is a warning, and whether cancelling is
    // allowed, using the latest quote and the current tick.
    val info = cancelInfo(order, extras, quote, conditions, ld, lang, now)
    if (info.text.isNotEmpty()) Text(info.text, fontSize = Sx.small, color = if (info.warn) Sx.orangeInk else MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.testTag("track_cancel_info"))
    if (info.canCancel) SxButton(tr("x_cx_btn", lang), { askCancel = true }, Modifier.fillMaxWidth(), testTag = "track_cancel", kind = SxKind.SECONDARY)
    // The dialog repeats `info.text`. Opening it flips `askCancel`, which re-keys the quote
    // effect, so an ASSIGNED order's fee is fetched again while the dialog is up. Confirming sets
    // `cancelledByMe` before asking the view model to cancel as "SENDER".
    if (askCancel) AlertDialog(
        onDismissRequest = { askCancel = false },
        title = { Text(tr("x_cxl_title", lang)) },
        text = { Text(info.text) },
        confirmButton = { TextButton(onClick = {
            askCancel = false; cancelledByMe = true
            vm.cancelDelivery(order.id, "SENDER")
        }, modifier = Modifier.testTag("track_cancel_confirm")) { Text(tr("x_cxl_do", lang), color = Sx.red) } },
        dismissButton = { TextButton(onClick = { askCancel = false }) { Text(tr("x_cxl_keep", lang)) } },
    )

    // Rating is offered only for delivered orders that had a named courier.
    if (order.status == "DELIVERED" && !order.driverName.isNullOrBlank()) RateBlock(vm, order, lang)
    // Finished orders get "send again" and "modify". Both go to callbacks that receive this order.
    if (order.status !in LIVE_STATUSES) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SxButton(tr("x_d_again", lang), onResend, Modifier.weight(1f), testTag = "track_resend")
        SxButton(tr("x_modify", lang), onEdit, Modifier.weight(1f), testTag = "track_edit", kind = SxKind.SECONDARY)
    }
    Spacer(Modifier.height(8.dp))
}

/** Chat with the courier: messages of the order, synced from the server every 5 s. */
@Composable
private fun TrackChat(vm: DeliveryViewModel, order: DeliveryRequest, lang: String) {
    // The flow is remembered per order, so recomposition doesn't resubscribe. It starts empty
    // until the first messages arrive.
    val messages by remember(order.id) { vm.chatMessagesFor(order.id) }.collectAsState(initial = emptyList())
    var text by remember(order.id) { mutableStateOf("") }
    // `join` waits for each sync to finish before the 5 s pause, so syncs never overlap. The real
    // period is sync time plus 5 s.
    LaunchedEffect(order.id) { while (true) { vm.syncNetworkChat(order.id, "CLIENT").join(); delay(5000) } }
    Column(Modifier.fillMaxWidth().clip(sxShape).background(MaterialTheme.colorScheme.surfaceVariant).padding(10.dp)
        .testTag("track_chat"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only the last 8 messages are drawn, in flow order.
        messages.takeLast(8).forEach { m ->
            val mine = m.senderType == "SENDER" || m.senderType == "CLIENT"
            Text((if (mine) "› " else "‹ ${m.senderName}: ") + m.text, fontSize = Sx.small,
                fontWeight = if (mine) FontWeight.Normal else FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, Modifier.weight(1f).testTag("track_chat_input"),
                placeholder = { Text(tr("x_c_msg", lang)) }, singleLine = true)
            // Blank input is ignored. The text is trimmed before sending, and the field is cleared
            // right after.
            TextButton(onClick = {
                if (text.isNotBlank()) { vm.sendMessage(order.id, text.trim(), "CLIENT"); text = "" }
            }, modifier = Modifier.testTag("track_chat_send")) { Text("➤") }
        }
    }
}

/** Couriers' offers on a pending order: choose one, or raise the price. */
@Composable
private fun OffersBlock(backendId: Long, sinceMs: Long, senderPhone: String, lang: String) {
    // Choose and raise run in this scope, so they are cancelled if the offers block leaves the
    // screen.
    val scope = rememberCoroutineScope()
    // The snapshot resets when the backend id changes. `fetchedAt` and `now` are not keyed and
    // carry over.
    var snapshot by remember(backendId) { mutableStateOf<OffersSnapshot?>(null) }
    var fetchedAt by remember { mutableStateOf(System.currentTimeMillis()) }
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(backendId) {
        while (true) {
            // A failed fetch is ignored, and the previous snapshot stays on screen.
            OffersApi.snapshot(backendId, senderPhone).onSuccess { snapshot = it; fetchedAt = System.currentTimeMillis() }
            // Five one-second ticks update the "seconds since fetch" counter between fetches, so a
            // fetch starts about every 5 s plus its own duration.
            repeat(5) { delay(1000); now = System.currentTimeMillis() }
        }
    }
    // Nothing is drawn until the first successful fetch.
    val snap = snapshot ?: return
    // `waitedMin` is whole minutes since the order's timestamp: 150 000 ms gives 2. `elapsedS`
    // counts seconds since the last successful fetch.
    SenderOffersPanel(
        snapshot = snap, waitedMin = (now - sinceMs) / 60_000, elapsedS = ((now - fetchedAt) / 1000).toInt(),
        lang = lang, busy = busy, error = error,
        onChoose = { offer ->
            scope.launch {
                // `busy` stays true for the whole network call and lets the panel block repeat
                // taps.
                busy = true
                // Any failure to choose is shown as "offer already taken"; success clears the
                // error to null.
                error = OffersApi.choose(backendId, offer.id, senderPhone).exceptionOrNull()?.let { tr("fx_accept_taken", lang) }
                busy = false
            }
        },
        onRaise = { price ->
            scope.launch {
                busy = true
                // Any failure to raise the price is shown as the offline message; success clears
                // the error.
                error = OffersApi.raise(backendId, senderPhone, price).exceptionOrNull()?.let { tr("x_offline", lang) }
                busy = false
            }
        },
        modifier = Modifier.testTag("track_offers"),
    )
}

/** Stars and a comment for the courier, once delivered. */
@Composable
private fun RateBlock(vm: DeliveryViewModel, order: DeliveryRequest, lang: String) {
    // An order already rated shows only the thanks line. The star and comment state below is never
    // created.
    if (order.rating > 0) {
        Text(tr("x_d_thanks", lang), fontSize = Sx.body, color = Sx.green, modifier = Modifier.testTag("track_rated"))
        return
    }
    // 0 stars means none picked. The send button stays disabled until at least one star is tapped.
    var stars by remember(order.id) { mutableStateOf(0) }
    var comment by remember(order.id) { mutableStateOf("") }
    // The prompt names the courier by first name, or uses a generic "courier" word when the name
    // is blank or null.
    Text(fmt(tr("x_d_rate", lang), sxFirst(order.driverName) ?: tr("fx_a_courier", lang)), fontSize = Sx.body, fontWeight = FontWeight.Bold)
    // Tapping star i sets the rating to i, and stars 1 through i draw filled.
    Row {
        (1..5).forEach { i ->
            Text(if (i <= stars) "★" else "☆", fontSize = Sx.big, color = Sx.orange,
                modifier = Modifier.clickable { stars = i }.padding(4.dp).testTag("track_star_$i"))
        }
    }
    OutlinedTextField(comment, { comment = it }, Modifier.fillMaxWidth().testTag("track_rate_comment"),
        placeholder = { Text(tr("x_d_comment", lang)) })
    // The comment is trimmed before `submitReview`, together with the 1–5 star count.
    SxButton(tr("x_d_rate_send", lang), { vm.submitReview(order.id, stars, comment.trim()) }, Modifier.fillMaxWidth(),
        enabled = stars > 0, testTag = "track_rate_send")
}
