/*
 * Renders the four booking steps as composables that share one shape: StepFrame puts a scrolling
 * body above a pinned call-to-action button. Every value lives in DeliveryViewModel flows, which
 * the screens read with collectAsState and write through setters or by assigning .value, so moving
 * between steps keeps what was entered. WhereScreen moves on through advanceOnReach or
 * pickDropoffAdvance while its advancing flag locks the button. ReviewScreen books with
 * bookDelivery, or for long distance with ldBook plus the terms-reminder acknowledgement.
 * forgetLocated clears one located end of the long-distance form.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.ParcelType
import com.example.ui.components.FlowRow
import com.example.ui.components.fmt
import com.example.ui.components.QuickPickRow
import com.example.ui.components.recentPlaces
import com.example.ui.components.recentRecipients
import com.example.ui.components.rememberContactPicker
import com.example.ui.components.runLocalise
import com.example.ui.screens.LdCodCapNote
import com.example.ui.screens.LdDateStep
import com.example.ui.screens.LdParcelExtras
import com.example.ui.screens.LdPriceStep
import com.example.ui.screens.LdRouteSection
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/* The four steps of a city booking: where, what, who, review (SendFlow shows them). */

/** Scrolling body above a bottom call to action. */
@Composable
private fun StepFrame(tag: String, cta: String, ctaEnabled: Boolean, onCta: () -> Unit, ctaTag: String,
    content: @Composable ColumnScope.() -> Unit) {
    // The outer column fills the screen and carries [tag], so a test can tell which step is shown.
    Column(Modifier.fillMaxSize().testTag(tag)) {
        // weight(1f) gives the scrolling body every bit of height the button leaves, which keeps
        // the button at the bottom and gives verticalScroll the bounded height it needs.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), content = content)
        // navigationBarsPadding keeps the button clear of the system navigation bar; ctaEnabled
        // and ctaTag go straight to SxButton.
        SxButton(cta, onCta, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).navigationBarsPadding(),
            enabled = ctaEnabled, testTag = ctaTag)
    }
}

/**
 * A small, extra-bold caption in the muted colour, used above each section of every step.
 */
@Composable
private fun Label(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontWeight = FontWeight.ExtraBold, fontSize = Sx.small)

/** Step 0: pickup and drop-off, from GPS, recent places or the known places. */
@Composable
fun WhereScreen(vm: DeliveryViewModel, lang: String, requests: List<DeliveryRequest>, chrome: SxChrome, onNext: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val pickup by vm.senderPickup.collectAsState()
    val dropoff by vm.senderDropoff.collectAsState()
    val pickupChosen by vm.pickupChosen.collectAsState()
    val dropoffChosen by vm.dropoffChosen.collectAsState()
    val ldRules by vm.ldRules.collectAsState()
    // localising, focus and notice are handed to runLocalise, which fills them; notice is shown
    // under the GPS chip. Plain remember drops them when the activity is recreated.
    val localising = remember { mutableStateOf(false) }
    val focus = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    // While true, the button shows the reach-check text and is disabled, so a second tap can't
    // start another check.
    val advancing = remember { mutableStateOf(false) }
    // rememberSaveable keeps the typed drop-off filter across activity recreation.
    var query by rememberSaveable { mutableStateOf("") }
    // These setters have the (label, lat, lng) shape runLocalise takes.
    val pickPickup: (String, Double, Double) -> Unit = { l, a, b -> vm.setPickupLocation(l, a, b) }
    val pickDropoff: (String, Double, Double) -> Unit = { l, a, b -> vm.setDropoffLocation(l, a, b) }
    // The launch is started from the composition scope and its Job is discarded; the trailing Unit
    // makes the lambda fit () -> Unit.
    val continueOn = { scope.launch { advanceOnReach(vm, onNext, advancing) }; Unit }

    // Continue needs both ends chosen and no reach check running.
    StepFrame("send_where_root", if (advancing.value) tr("x_checking_reach", lang) else tr("x_continue", lang),
        pickupChosen && dropoffChosen && !advancing.value, continueOn, "where_continue") {
        SxHeader(tr("x_s1_title", lang), 1 to 3, tr("x_s1_meta", lang), chrome = chrome, testTag = "send_title_where")
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Label(tr("x_from", lang))
            // The placeholder shows until pickupChosen is true, whatever pickup holds.
            Text(if (pickupChosen) pickup else tr("x_from_ph", lang), fontWeight = FontWeight.Bold, fontSize = Sx.body,
                modifier = Modifier.testTag("where_pickup"))
            SxChip("📍 " + tr("x_from_here", lang), false, {
                scope.launch {
                    runLocalise(ctx, lang, pickPickup, vm.landmarks, localising, focus, notice, dropoff, pickDropoff)
                }
            }, testTag = "where_gps")
            notice.value?.let { Text(it, fontSize = Sx.small, color = Sx.blue) }
            // Keyed on requests, so recent pickups are recomputed only when the request list
            // changes.
            val recentFrom = remember(requests) { recentPlaces(requests, pickup = true) }
            // The tapped index reads back into recentFrom; map keeps the order, so label i is
            // place i.
            QuickPickRow(tr("x_recent", lang), recentFrom.map { it.label }, "recent_pickup") { i ->
                recentFrom[i].let { vm.setPickupLocation(it.label, it.lat, it.lng) }
            }
            FlowRow {
                // A chip is selected when pickup equals its name, so a recent or GPS pickup whose
                // label matches a landmark name highlights it too.
                vm.landmarks.forEach { l ->
                    SxChip(l.name, pickupChosen && pickup == l.name, { vm.setPickupLocation(l.name, l.lat, l.lng) },
                        Modifier.padding(end = 6.dp, bottom = 6.dp), "pickup_${l.name}")
                }
            }
            Label(tr("x_to", lang))
            // The query filters only the landmark chips below; recent drop-offs are not filtered.
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().testTag("where_dropoff_query"),
                placeholder = { Text(tr("x_to_ph", lang)) }, singleLine = true)
            val recentTo = remember(requests) { recentPlaces(requests, pickup = false) }
            QuickPickRow(tr("x_recent", lang), recentTo.map { it.label }, "recent_dropoff") { i ->
                recentTo[i].let { vm.setDropoffLocation(it.label, it.lat, it.lng) }
            }
            FlowRow {
                // A blank query shows every landmark; otherwise the trimmed text is matched
                // case-insensitively anywhere in the name, e.g. " oran" keeps "Oran Centre".
                vm.landmarks.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }.forEach { l ->
                    SxChip(l.name, dropoffChosen && dropoff == l.name, {
                        // The drop-off is stored before the advance is launched.
                        // vm.pickupChosen.value is then read directly, giving the current value
                        // inside the click handler.
                        vm.setDropoffLocation(l.name, l.lat, l.lng)
                        // Picking the drop-off after the pickup goes straight on, as "Continue" does.
                        if (vm.pickupChosen.value) scope.launch { pickDropoffAdvance(vm, onNext, advancing) }
                    }, Modifier.padding(end = 6.dp, bottom = 6.dp), "dropoff_${l.name}")
                }
            }
            // A null or disabled ldRules hides the long-distance route section.
            if (ldRules?.enabled == true) LdRouteSection(vm, lang, false)
        }
    }
}

/** Step 1 (parcel): what is sent; long distance adds weight/value and the desired date. */
@Composable
fun WhatScreen(vm: DeliveryViewModel, lang: String, ld: Boolean, chrome: SxChrome, onBack: () -> Unit, onNext: () -> Unit) {
    val type by vm.senderParcelType.collectAsState()
    // Continue is always enabled here; the parcel type always has a value.
    StepFrame("send_what_root", tr("x_continue", lang), true, onNext, "what_continue") {
        SxHeader(tr("x_s2_title", lang), 2 to 3, tr("x_s2_meta", lang), tr("x_back", lang), onBack, chrome, "send_title_what")
        RouteRecap(vm, lang, onBack)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Person-transport types are left out; the chips follow the enum's declaration order.
            ParcelType.entries.filter { !it.isPersonTransport() }.forEach { t ->
                val (title, sub) = parcelTexts(t, lang)
                // Tapping writes setParcelType, and the collected type recomposes so the selection
                // moves.
                SxChip("${t.emoji}  $title · $sub", t == type, { vm.setParcelType(t) },
                    Modifier.fillMaxWidth(), "what_${t.id}")
            }
            Text(vehiclesLine(type, lang), fontSize = Sx.small, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.testTag("what_vehicles"))
            Text(tr("x_price_hint", lang), fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Weight/value extras and the date step appear only for long distance.
            if (ld) {
                Label(tr("x_ld_extras", lang)); LdParcelExtras(vm, lang)
                Label(tr("x_ld_when", lang)); LdDateStep(vm, lang)
            }
        }
    }
}

/** Step 2: the recipient (name and phone, from contacts or recent recipients). */
@Composable
fun WhoScreen(vm: DeliveryViewModel, lang: String, ld: Boolean, requests: List<DeliveryRequest>, chrome: SxChrome,
    onBack: () -> Unit, onNext: () -> Unit) {
    val name by vm.recipientNameInput.collectAsState()
    val phone by vm.recipientPhoneInput.collectAsState()
    val type by vm.senderParcelType.collectAsState()
    val person = type.isPersonTransport()
    // The picked contact overwrites both inputs at once.
    val pickContact = rememberContactPicker { n, p -> vm.recipientNameInput.value = n; vm.recipientPhoneInput.value = p }
    val recent = remember(requests) { recentRecipients(requests) }
    // Computed only for person transport. It reads .value directly, so a change to these flows
    // alone doesn't recompose the screen; the fare is recomputed on the next recomposition.
    val fare = if (person) vm.calculateCurrentPrice(vm.senderPickup.value, vm.senderDropoff.value,
        vm.senderWeightBracket.value, vm.senderDeliveryOption.value) else 0.0
    // The first blocker found wins: the name/phone check, then, for person transport only, the
    // fare check on the fare as text (e.g. "0.0"). A non-null message becomes the button text and
    // disables it.
    val blocker = whoBlocker(name, phone, lang) ?: if (person) personWhoBlocker(fare.toString(), lang) else null
    StepFrame("send_who_root", blocker ?: tr("x_continue", lang), blocker == null, onNext, "who_continue") {
        // Person transport swaps the title and meta keys for the fare ones.
        SxHeader(tr(if (person) "x_tp_fare_title" else "x_s3_title", lang), 3 to 3,
            tr(if (person) "x_tp_fare_meta" else "x_s3_meta", lang), tr("x_back", lang), onBack, chrome, "send_title_who")
        RouteRecap(vm, lang, onBack)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (person) {
                Label(tr("x_tp_fare_label", lang))
                Text(sxMoney(fare, lang), fontSize = Sx.big, fontWeight = FontWeight.ExtraBold, modifier = Modifier.testTag("who_fare"))
                Text(tr("x_tp_fare_hint", lang), fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A recent pick fills both name and phone from the same entry.
            QuickPickRow(tr("x_recent", lang), recent.map { it.name }, "recent_recipients") { i ->
                vm.recipientNameInput.value = recent[i].name; vm.recipientPhoneInput.value = recent[i].phone
            }
            OutlinedTextField(name, { vm.recipientNameInput.value = it }, Modifier.fillMaxWidth().testTag("who_name"),
                label = { Text(tr("x_f_name", lang)) }, singleLine = true)
            // The phone keyboard is only an input hint; nothing here filters the characters typed.
            OutlinedTextField(phone, { vm.recipientPhoneInput.value = it }, Modifier.fillMaxWidth().testTag("who_phone"),
                label = { Text(tr("x_f_phone", lang)) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            TextButton(onClick = pickContact, modifier = Modifier.testTag("who_contacts")) { Text("👤 " + tr("x_contacts", lang)) }
            if (ld) LdCodCapNote(vm, lang)
        }
    }
}

/** Step 3: summary, price, who pays, cancel rule, then send. */
@Composable
fun ReviewScreen(vm: DeliveryViewModel, lang: String, ld: Boolean, chrome: SxChrome, snap: SenderAccountState.Snapshot,
    onBack: () -> Unit, onEditWhere: () -> Unit, onEditWhat: () -> Unit, onEditWho: () -> Unit, onRecheck: () -> Unit) {
    val pickup by vm.senderPickup.collectAsState()
    val dropoff by vm.senderDropoff.collectAsState()
    val type by vm.senderParcelType.collectAsState()
    val name by vm.recipientNameInput.collectAsState()
    val phone by vm.recipientPhoneInput.collectAsState()
    val conditions by vm.conditions.collectAsState()
    val weight by vm.senderWeightBracket.collectAsState()
    val option by vm.senderDeliveryOption.collectAsState()
    // Recomputed only when pickup, drop-off, weight or option changes.
    val price = remember(pickup, dropoff, weight, option) { vm.calculateCurrentPrice(pickup, dropoff, weight, option) }
    var sending by remember { mutableStateOf(false) }
    // A REJECTED account snapshot disables sending and shows the red banner with a recheck button.
    val blocked = snap.status == "REJECTED"
    // Long distance: booked on the server with the sender's consent to the terms reminder.
    val scope = rememberCoroutineScope()
    val rappel by vm.ldRappel.state.collectAsState()
    val agreed by vm.ldRappel.accepted.collectAsState()
    // The last long-distance booking failure; it stays null after a success.
    var ldError by remember { mutableStateOf<com.example.api.LdError?>(null) }
    // Long distance books the proposed price, else the quote's reference price: the button shows that one.
    val ldForm by vm.ldForm.collectAsState()
    val ldQuote by vm.ldQuote.collectAsState()
    // Long distance takes the proposed price, then the quote's reference price, then the city
    // price. With no proposal and a reference of 2500, the button shows 2500. Reading ldForm
    // recomposes the screen on form changes, so the proposed price is read again.
    val sendPrice = if (ld) ldForm.let { vm.ldProposedPrice() } ?: ldQuote?.referencePrice ?: price else price
    // LaunchedEffect(Unit) loads the reminder once each time the screen enters composition, with
    // the price known at that moment; later price changes don't reload it.
    if (ld) androidx.compose.runtime.LaunchedEffect(Unit) { vm.ldRappel.load(vm.ldProposedPrice() ?: vm.ldQuote.value?.referencePrice, lang) }
    // sending is set before either booking starts, so the button disables at once.
    val send = if (!ld) { { sending = true; vm.bookDelivery() } } else { {
        sending = true
        // On failure, an LdException gives its own error and any other throwable becomes NETWORK;
        // on success ldError becomes null. sending is reset either way.
        scope.launch { ldError = vm.ldBook(vm.ldRappel.ack()).exceptionOrNull()?.let { (it as? com.example.api.LdException)?.error ?: com.example.api.LdError.NETWORK }; sending = false }
        Unit
    } }
    StepFrame("send_review_root", if (sending) tr("x_sending", lang) else tr("x_send", lang) + " · " + sxMoney(sendPrice, lang),
        !sending && !blocked && (!ld || agreed), send, "review_send") {
        SxHeader(tr("x_sum_title", lang), null, tr("x_s4_meta", lang), tr("x_back", lang), onBack, chrome, "send_title_review")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both route rows open the same where step.
            ReviewRow(tr("x_r_from", lang), pickup, onEditWhere, "review_edit_where", lang)
            ReviewRow(tr("x_r_to", lang), dropoff, onEditWhere, "review_edit_where2", lang)
            ReviewRow(tr("x_details", lang), parcelRecapLine(type, type.isFragile, lang), onEditWhat, "review_edit_what", lang)
            ReviewRow(tr("x_f_name", lang), "$name · $phone", onEditWho, "review_edit_who", lang)
            if (ld) LdPriceStep(vm, lang) else {
                Label(tr("x_sum_price", lang))
                Text(sxMoney(price, lang), fontSize = Sx.big, fontWeight = FontWeight.ExtraBold, modifier = Modifier.testTag("review_price"))
            }
            // pay is built from the city price. For long distance only its note is shown, and the
            // line is replaced by one using sendPrice.
            val pay = payChoiceLines("SENDER", price, name, null, lang)
            Text(if (ld) fmt(tr("x_ld_pay_line", lang), sxMoney(sendPrice, lang)) else pay.line, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
            Text(pay.note, fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Label(tr("x_rules_title", lang))
            Text(cancelRuleText(conditions, null, ld, lang), fontSize = Sx.small, modifier = Modifier.testTag("review_cancel_rule"))
            if (blocked) {
                SxBanner(tr("x_rej_body", lang), BannerKind.RED, tag = "review_blocked")
                TextButton(onClick = onRecheck, modifier = Modifier.testTag("review_recheck")) { Text(tr("x_wait_check", lang)) }
            }
            if (ld) {
                Label(tr("x_ld_rap_t", lang))
                (rappel as? com.example.ui.viewmodel.LdRappelState.Ready)?.rappel?.items?.forEach { Text("• " + it.text, fontSize = Sx.small) }
                if (rappel is com.example.ui.viewmodel.LdRappelState.Loading) Text(tr("x_ld_rap_loading", lang), fontSize = Sx.small)
                Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    // The checkbox writes through setAccepted, and agreed then feeds the send
                    // button's enabled state.
                    androidx.compose.material3.Checkbox(agreed, { vm.ldRappel.setAccepted(it) }, Modifier.testTag("review_ld_rappel_ok"))
                    Text(tr("x_ld_rap_ok", lang), fontSize = Sx.small)
                }
                com.example.ui.components.LdErrorLine(ldError, lang)
            }
            Text(tr("x_after_send", lang), fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ReviewRow(label: String, value: String, onEdit: () -> Unit, tag: String, lang: String) {
    // The weighted column takes the width the Modify button leaves.
    Row(Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Label(label)
            Text(value, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
        }
        TextButton(onClick = onEdit, modifier = Modifier.testTag(tag)) { Text(tr("x_modify", lang)) }
    }
}

/** Drops the located pickup (or drop-off) of the long-distance form, so a new booking starts clean. */
internal fun forgetLocated(vm: DeliveryViewModel, pickup: Boolean) {
    // copy keeps every other field of the form; only the chosen end's located value becomes null.
    val f = vm.ldForm.value
    vm.ldForm.value = if (pickup) f.copy(pickupLocated = null) else f.copy(dropoffLocated = null)
}
