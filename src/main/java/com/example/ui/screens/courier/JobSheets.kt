/*
 * Shows the courier's job sheets: a counter-offer sheet for city jobs and a long-distance sheet
 * that either accepts the job or offers a price, with chosen departure and arrival times. Both
 * sheets get their amounts from offerAmounts and keep the chosen amount in their own state.
 * AmountChoices only draws that list and reports taps back through onChoose. The long-distance
 * sheet also keeps the two times, edited through CourierTimeChooser, and a per-job reminder
 * controller that is loaded once per job id. Its Send stays disabled until the controller's
 * accepted flag is true, the times validate and, in offer mode, an amount is chosen.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.LdTermsAck
import com.example.api.LongDistanceApi
import com.example.api.NetworkJob
import com.example.data.model.LdCountdown
import com.example.data.model.LdPrice
import com.example.data.model.LdTimes
import com.example.data.model.PricingRules
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierOverlay
import com.example.ui.viewmodel.LdRappelController
import com.example.ui.viewmodel.LdRappelState

/** Counter-offer amounts; long-distance jobs without offer steps fall back to 200 / 500 / 800. */
fun offerAmounts(job: NetworkJob): List<Double> =
    if (job.longDistance != null)
        /**
         * Long-distance jobs get default steps when theirs are empty, but city jobs pass an empty
         * offerSteps list through unchanged. Whatever PricingRules returns for it is what the
         * sheets show. A null list result there would mean no preselection.
         */
        LdPrice.counterOffers(
            job.price,
            job.offerSteps.ifEmpty { listOf(200, 500, 800) },
            job.offerMax ?: Double.MAX_VALUE
        )
    else PricingRules.counterOffers(
        job.price,
        job.offerSteps,
        job.offerMax ?: Double.MAX_VALUE
    )

/** Estimated net earnings for [amount] at the job's commission. */
fun estimatedGain(job: NetworkJob, amount: Double): Double? =
    CourierRules.estimatedNet(amount, job.commission?.label)

/**
 * The fixed-amount choices as bordered, vertical rows. Each row leads with the amount
 * and names what it earns the courier.
 */
@Composable
fun AmountChoices(
    job: NetworkJob,
    lang: String,
    chosen: Double?,
    onChoose: (Double) -> Unit,
    tagPrefix: String
) {
    // Recomputed only when the job's id, price or offer tiers change.
    val amounts = remember(
        job.id,
        job.price,
        job.offerSteps,
        job.offerMax
    ) { offerAmounts(job) }
    // Rows are drawn in the order offerAmounts returns them. The sheets preselect the first of
    // that same list.
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection uses exact Double equality, so chosen only highlights a row when it came from
        // this same list. Both sheets meet this by taking it from amounts.firstOrNull or from
        // onChoose.
        amounts.forEach { a ->
            val selected = a == chosen
            // When estimatedGain returns null, the gain line below is left out and the row shows
            // only the amount.
            val gain = estimatedGain(job, a)
            // The selected row gets the soft fill and a 2 dp primary border, and the others get
            // white and a 1 dp line. The test tag truncates the amount, so 512.75 with prefix
            // "offer_amount" is tagged "offer_amount_512".
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        if (selected) CourierColors.primarySoft else Color.White
                    )
                    .border(
                        if (selected) 2.dp else 1.dp,
                        if (selected) CourierColors.primary else CourierColors.line,
                        RoundedCornerShape(14.dp)
                    )
                    .clickable(role = Role.RadioButton) { onChoose(a) }
                    .padding(horizontal = 14.dp, vertical = 8.dp)
                    .testTag("${tagPrefix}_${a.toInt()}"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the amount column take all remaining width, which pushes the
                // check mark to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(
                        courierMoney(a, lang),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 20.sp,
                        lineHeight = 25.sp,
                        color = CourierColors.ink
                    )
                    if (gain != null) {
                        Text(
                            fmt(Translations.get("c_offer_gain", lang), courierMoney(gain, lang)),
                            fontSize = 14.sp,
                            lineHeight = 18.sp,
                            color = CourierColors.green,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // Only the row equal to chosen carries the check mark. With chosen null, no row
                // has one.
                if (selected) Text(
                    "✓",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = CourierColors.primary
                )
            }
        }
    }
}

/** The error line above a sheet's send button. */
@Composable
private fun SheetError(text: String, tag: String) {
    // The tag passed in lets each sheet's error be found separately, as "offer_error" or
    // "ld_sheet_error".
    Text(
        "⚠ $text",
        fontSize = 15.sp,
        lineHeight = 20.sp,
        color = CourierColors.red,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .padding(bottom = 8.dp)
            .testTag(tag)
    )
}

/** Sheet for sending a counter-offer on a job; the first amount is preselected. */
@Composable
fun CityOfferSheet(
    job: NetworkJob,
    lang: String,
    sending: Boolean,
    error: String?,
    offerTtlMin: Int,
    onSend: (Double) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed like the list in AmountChoices, so the list used for preselection is recomputed when
    // the job's id, price or tiers change.
    val amounts = remember(job.id, job.price, job.offerSteps, job.offerMax) { offerAmounts(job) }
    // Reset whenever the amounts change. It is null when there are no amounts, which keeps the send
    // button disabled.
    var chosen by remember(amounts) { mutableStateOf<Double?>(amounts.firstOrNull()) }
    // The footer holds the optional error, the send button and a validity line. That line converts
    // offerTtlMin to seconds for LdCountdown.label, so 15 minutes becomes 900.
    CourierOverlay(
        onDismiss = onDismiss,
        tag = "offer_sheet",
        footer = {
            error?.let { SheetError(it, "offer_error") }
            CourierButton(
                text = chosen?.let {
                    // With an amount chosen, the button names it. Otherwise it falls back to the
                    // sheet title, and onClick then does nothing because chosen?.let skips onSend.
                    fmt(Translations.get("c_offer_send", lang), courierMoney(it, lang))
                } ?: Translations.get("c_offer_title", lang),
                enabled = chosen != null && !sending,
                onClick = { chosen?.let(onSend) },
                modifier = Modifier.fillMaxWidth(),
                testTag = "offer_send"
            )
            Text(
                fmt(
                    Translations.get("c_offer_validity", lang),
                    LdCountdown.label(offerTtlMin * 60, lang)
                ),
                fontSize = 13.sp,
                lineHeight = 17.sp,
                color = CourierColors.muted,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
            )
        },
        body = {
            Text(
                Translations.get("c_offer_title", lang),
                fontSize = 20.sp,
                lineHeight = 25.sp,
                fontWeight = FontWeight.ExtraBold,
                color = CourierColors.ink
            )
            Text(
                Translations.get("c_offer_sub", lang),
                fontSize = 16.sp,
                lineHeight = 22.sp,
                color = CourierColors.muted,
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
            )
            AmountChoices(job, lang, chosen, { chosen = it }, "offer_amount")
        }
    )
}

/**
 * Sheet of a long-distance job: accepting it ([mode] ACCEPT) or offering an own price (OFFER), with the
 * departure and arrival chosen by the courier; an offer picks its amount as the city sheet does.
 * The courier's terms reminder shows below, and Send waits for its tick.
 * [onSend] gets the amount (null when accepting at the job's price), the two times and the reminder's acknowledgement.
 */
@Composable
fun LdJobSheet(
    job: NetworkJob,
    lang: String,
    mode: RappelMode,
    sending: Boolean,
    error: String?,
    onSend: (amount: Double?, departureMs: Long, arrivalMs: Long, termsAck: LdTermsAck?) -> Unit,
    onDismiss: () -> Unit
) {
    // The mode decides the button text, whether amount rows are shown, and whether onSend receives
    // chosen or null.
    val offer = mode == RappelMode.OFFER
    val scope = rememberCoroutineScope()
    // Keyed on job.id, so another job gets a fresh controller with the "COURIER" role. The
    // controller receives the sheet's coroutine scope and a lambda that fetches the reminder
    // through LongDistanceApi.rappel.
    val rappel = remember(job.id) { LdRappelController(scope, "COURIER") { role, price, l -> LongDistanceApi.rappel(role, price, l) } }
    // Runs once per job id with the job's price and the language current at that moment. A later
    // change of lang alone does not reload the reminder, because lang is not a key.
    LaunchedEffect(job.id) { rappel.load(job.price, lang) }
    // reminder drives the bullet list or status text in the body. agreed gates the send button and
    // hides the hint.
    val reminder by rappel.state.collectAsState()
    val agreed by rappel.accepted.collectAsState()
    // Captured once per job. Time defaults, validation and the day pills all measure against this
    // instant rather than the live clock, even if the sheet stays open for a long time.
    val nowMs = remember(job.id) { System.currentTimeMillis() }
    val amounts = remember(job.id, job.price, job.offerSteps, job.offerMax) { offerAmounts(job) }
    // Same preselection as the city sheet. It matters only in offer mode, because accept mode
    // ignores chosen.
    var chosen by remember(amounts) { mutableStateOf<Double?>(amounts.firstOrNull()) }
    // Both times are remembered per job, so reopening with another job id starts again from the
    // default departure.
    var departure by remember(job.id) { mutableStateOf(LdTimes.defaultDeparture(nowMs)) }
    // Only the first arrival is estimated from departure and roadKm, which may be null. After
    // that, the departure handler keeps the gap and the arrival handler sets it directly.
    var arrival by remember(job.id) { mutableStateOf(LdTimes.estimateArrival(departure, job.longDistance?.roadKm)) }
    // A key of the times' texts while the times can't be sent (past, too far, arrival first).
    val timeError = LdTimes.validate(departure, arrival, nowMs)
    // The footer shows the server error if there is one, otherwise the translated time error. Send
    // needs no amount in accept mode, but both modes need valid times, no send in progress and the
    // reminder ticked. rappel.ack() is read at click time.
    CourierOverlay(
        onDismiss = onDismiss,
        tag = "ld_sheet",
        footer = {
            (error ?: timeError?.let { Translations.get(it, lang) })?.let { SheetError(it, "ld_sheet_error") }
            if (!agreed) Text(Translations.get("c_ldr_hint", lang), fontSize = 15.sp, color = CourierColors.muted,
                modifier = Modifier.padding(bottom = 8.dp))
            CourierButton(
                text = if (!offer) fmt(Translations.get("c_accept_at", lang), courierMoney(job.price, lang))
                else chosen?.let { fmt(Translations.get("c_ldr_btn_offer", lang), courierMoney(it, lang)) }
                    ?: Translations.get("c_offer_title", lang),
                enabled = (!offer || chosen != null) && timeError == null && !sending && agreed,
                onClick = { onSend(if (offer) chosen else null, departure, arrival, rappel.ack()) },
                modifier = Modifier.fillMaxWidth(),
                testTag = "ld_sheet_send"
            )
        },
        body = {
            Text(
                job.longDistance?.route(lang).orEmpty(),
                fontSize = 20.sp,
                lineHeight = 25.sp,
                fontWeight = FontWeight.ExtraBold,
                color = CourierColors.ink,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The arrival moves with the departure, so the trip keeps its length.
            CourierTimeChooser(Translations.get("c_ldr_departure", lang), departure, nowMs, lang, "ld_departure", true) {
                // The arrival must be moved before departure is overwritten, because the shift
                // uses the old departure. For example, with departure 10:00 and arrival 14:00,
                // choosing 11:00 adds one hour and the arrival becomes 15:00. In the other order
                // the shift would be zero.
                arrival += it - departure
                departure = it
            }
            CourierTimeChooser(Translations.get("c_ldr_arrival", lang), arrival, nowMs, lang, "ld_arrival", true) {
                // The arrival changes alone here, so it can end up before the departure.
                // LdTimes.validate then yields a time error and Send stays disabled.
                arrival = it
            }
            if (offer) {
                Text(
                    Translations.get("c_offer_sub", lang),
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    color = CourierColors.muted,
                    modifier = Modifier.padding(top = 12.dp, bottom = 12.dp)
                )
                // The separate prefix keeps these rows' test tags apart from the city sheet's
                // "offer_amount" rows.
                AmountChoices(job, lang, chosen, { chosen = it }, "ld_offer_amount")
            }
            Text(
                Translations.get("c_ldr_title", lang),
                fontWeight = FontWeight.ExtraBold,
                fontSize = 16.sp,
                color = CourierColors.ink,
                modifier = Modifier.padding(top = 12.dp)
            )
            when (val r = reminder) {
                is LdRappelState.Ready -> r.rappel.items.forEach { Text("• " + it.text, fontSize = 15.sp, color = CourierColors.ink) }
                is LdRappelState.Loading -> Text(Translations.get("c_ldr_loading", lang), fontSize = 15.sp, color = CourierColors.muted)
                is LdRappelState.Unavailable -> Text(Translations.get("c_ldr_unavailable", lang), fontSize = 15.sp, color = CourierColors.red)
                else -> {}
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tick goes to the controller, and the box reflects the accepted flow, not
                // local state. The box always shows, whereas the reminder text above renders
                // nothing for states other than Ready, Loading and Unavailable.
                Checkbox(agreed, { rappel.setAccepted(it) }, Modifier.testTag("ld_rappel_ok"))
                Text(Translations.get("c_ldr_ok", lang), fontSize = 15.sp, color = CourierColors.ink)
            }
        }
    )
}

/**
 * Date/time chooser: the −/+ steppers shift the time by 30 minutes, and with
 * [allowDays] a row of day pills (Today / Tomorrow / following days) picks the date.
 */
@Composable
fun CourierTimeChooser(
    label: String,
    timeMs: Long,
    nowMs: Long,
    lang: String,
    tag: String,
    allowDays: Boolean,
    onChange: (Long) -> Unit
) {
    // Every inner tag is built from tag, such as "ld_departure_minus" or "ld_arrival_day_2".
    Column(
        Modifier
            .fillMaxWidth()
            .testTag(tag),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            label,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 16.sp,
            lineHeight = 21.sp,
            color = CourierColors.ink
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Each tap calls onChange with the time shifted 30 minutes earlier. Nothing here keeps
            // the time within bounds; the caller's validation decides whether it can be sent.
            StepBtn("−", { onChange(LdTimes.shift(timeMs, -30)) }, "${tag}_minus")
            Text(
                LdTimes.label(timeMs, lang),
                fontWeight = FontWeight.ExtraBold,
                fontSize = 17.sp,
                lineHeight = 22.sp,
                maxLines = 2,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 6.dp)
                    .testTag("${tag}_value")
            )
            // Mirrors the minus stepper: 30 minutes later per tap, reported through onChange.
            StepBtn("+", { onChange(LdTimes.shift(timeMs, 30)) }, "${tag}_plus")
        }
        if (allowDays) {
            // The day offset is taken from the caller's nowMs, not the current clock. A pill is
            // highlighted only when this offset equals its index, so a time outside days 0 to 6
            // highlights none.
            val offset = LdTimes.dayOffset(timeMs, nowMs)
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Seven pills, with 0 and 1 using fixed texts and 2 to 6 labelled from nowMs plus
                // whole days of 86,400,000 ms. Pill 3, for example, is labelled from nowMs +
                // 259,200,000.
                for (i in 0..6) {
                    val selected = offset == i
                    Text(
                        text = when (i) {
                            0 -> Translations.get("ld_today", lang)
                            1 -> Translations.get("ld_tomorrow", lang)
                            else -> LdTimes.dayLabel(nowMs + i * 86_400_000L, lang)
                        },
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        lineHeight = 19.sp,
                        softWrap = false,
                        maxLines = 1,
                        color = if (selected) Color.White else CourierColors.ink,
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) CourierColors.primary else CourierColors.page)
                            .clickable(role = Role.Button) {
                                // Moves the current time to day i counted from nowMs and reports
                                // it. In LdJobSheet, the departure's handler then shifts the
                                // arrival by the same amount.
                                onChange(LdTimes.withDay(timeMs, i, nowMs))
                            }
                            .padding(horizontal = 14.dp, vertical = 14.dp)
                            .testTag("${tag}_day_$i")
                    )
                }
            }
        }
    }
}

/**
 * A 48 dp square button drawing one glyph, used for the −/+ steppers. The tag lets tests tap each
 * stepper.
 */
@Composable
private fun StepBtn(glyph:String, onClick:()->Unit, tag:String) {
    Box(
        Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(CourierColors.primarySoft)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(tag),
        contentAlignment = Alignment.Center
    ) {
        // The glyph is centred by the Box's contentAlignment and tinted primary on the soft fill.
        Text(
            glyph,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            color = CourierColors.primary
        )
    }
}
