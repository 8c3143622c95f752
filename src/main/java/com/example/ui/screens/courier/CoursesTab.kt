/*
 * Renders the courier's jobs tab: a header with the vehicle and online state, then a lazy list of
 * bands, job cards and count notices chosen from the model flags and the feed's load state.
 * CoursesTab filters the city feed by vehicle and radius, starts one infinite alpha animation, and
 * passes both down through CoursesTabContent to the per-item JobCard. That JobCard builds a
 * JobCardState from the feed and model and calls CourierJobCard, which precomputes values through
 * CourierRules and hands them to the ColumnScope JobCard body. Job keys carry a prefix so city and
 * long-distance jobs with the same id stay distinct in the list.
 */
package com.example.ui.screens.courier

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.CourierCommission
import com.example.api.LdInfo
import com.example.api.NetworkJob
import com.example.api.isVento
import com.example.data.model.LdCountdown
import com.example.data.model.LdTimes
import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.ui.components.FlowRow
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierCard
import com.example.ui.components.courier.CourierChip
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierHeader
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.InfoLine
import com.example.ui.components.courier.MealKindPill
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.ldKm
import com.example.ui.components.offerPayText
import com.example.ui.screens.ldCourierBlockText
import com.example.ui.util.haversineKm
import kotlin.ranges.coerceAtLeast

// Courier job card: derives its display values from the job and its state,
// then hands them to the card and its content block.
@Composable
fun CourierJobCard(
    job: NetworkJob,
    state: JobCardState,
    onAccept: () -> Unit,
    onCounter: () -> Unit,
    onOpenActive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val lang = state.lang
    // A non-null longDistance marks a long-distance leg; further down it makes the job offerable,
    // switches the right column to the route layout and adds the cash pill.
    val lr = job.longDistance
    val sender = CourierRules.senderKind(job.senderBadge)
    val collectPlan = CourierRules.collectPlan(job.price, job.codAmount, job.extras)
    val commission = job.commission
    // Null whenever the job has no commission; the body then shows job.price in ink instead of the
    // net amount in green.
    val leftover = commission?.netOf(job.price)
    val pickup = CourierRules.splitAddress(job.pickup)
    val dropoff = CourierRules.splitAddress(job.dropoff)
    val parcelType = ParcelType.fromId(job.parcelType)
    // Meal badge: either a meal parcel type or a Vento job.
    val isMeal = CourierRules.isMeal(job.parcelType) || job.isVento()
    // Minutes the job has been waiting; -1 when the creation time is unknown.
    val ageMin = if (job.createdAtMs > 0)
        ((state.nowMs - job.createdAtMs) / 60_000).coerceAtLeast(0) else -1L

    // A null result means the planned chip is not drawn at all.
    val plannedPill = CourierRules.plannedPill(job.extras, job.parcelType, lang)

    val mealKind = CourierRules.mealKind(job.extras, job.parcelType)

    // The card flashes only while the job id is still in the feed's new set.
    CourierCard(
        modifier = modifier.testTag("job_${job.id}"),
        flash = state.isNew,
    ) {
      // Arguments are positional, so they must follow the parameter order of the body below.
      // onOpenActive, onAccept and onCounter share the type () -> Unit, and so do several String
      // and nullable pairs, so a swap would still compile but would wire the wrong action or text.
      JobCard(
        plannedPill,
        mealKind,
        job,
        lr,
        state,
        lang,
        onOpenActive,
        onAccept,
        sender,
        pickup,
        dropoff,
        commission,
        leftover,
        parcelType,
        isMeal,
        ageMin,
        collectPlan,
        onCounter)
    }
}

// Content of one courier job card: the sender and route rows, the pay, the pills,
// and the accept or counter controls.
@Composable
private fun ColumnScope.JobCard(
    planned: String?,
    mealKind: String?,
    job: NetworkJob,
    ld: LdInfo? = null,
    state: JobCardState,
    lang: String,
    onOpenActive: () -> Unit = {},
    onAccept: () -> Unit,
    kind: CourierRules.SenderKind,
    addrFrom: CourierRules.AddressParts,
    addrTo: CourierRules.AddressParts,
    commission: CourierCommission? = null,
    net: Double?,
    parcel: ParcelType,
    mealOrVento: Boolean,
    waitedMin: Long,
    plan: CourierRules.CollectPlan,
    onCounter: () -> Unit = {},
) {
    // A negotiable job or a long-distance leg takes price offers.
    val offerable = job.negotiable || ld != null

    // Chips stack in a fixed order above the sender row: planned first, then meal kind.
    if (planned != null) CourierChip(
        text = planned,
        background = CourierColors.primarySoft,
        color = CourierColors.primary,
        modifier = Modifier.padding(bottom = 10.dp).testTag("job_plan_${job.id}")
    )
    // Meal kind pill, only once resolved.
    if (mealKind != null) MealKindPill(
        text = mealKind,
        lang = lang,
        modifier = Modifier.padding(bottom = 10.dp).testTag("job_meal_kind_${job.id}")
    )

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Any sender kind other than RESTAURANT or COMPANY falls back to the user icon.
        val senderIcon = when (kind) {
            CourierRules.SenderKind.RESTAURANT -> CourierIcons.store
            CourierRules.SenderKind.COMPANY -> CourierIcons.building
            else -> CourierIcons.user
        }
        Dot(senderIcon, CourierColors.primarySoft, CourierColors.primary)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A blank sender name is shown as a dash so the row keeps its height.
            Text(job.senderName.ifBlank { "—" },
                fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, color = CourierColors.ink,
                lineHeight = 24.sp, modifier = Modifier.testTag("job_sender_${job.id}"))
            // Sender type badge with the sender's rating.
            SenderBadge(kind, job.senderRating, lang,
                Modifier.padding(top = 3.dp).testTag("job_badge_${job.id}"))
        }
    }
    // IntrinsicSize.Min gives the row a bounded height equal to the pickup text, so the
    // connector's fillMaxHeight stretches exactly as tall as the address, whether it takes one
    // line or three.
    Row(modifier = Modifier.height(IntrinsicSize.Min)) {
        // 40dp is the default Dot size, so the 2dp connector sits under the centre of the sender
        // and drop-off icons.
        Box(modifier = Modifier.width(40.dp).fillMaxHeight().padding(vertical = 3.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.width(2.dp).fillMaxHeight().background(CourierColors.line))
        }
        Spacer(Modifier.width(12.dp))
        // AddressLine is called without showArea, so the pickup line carries the commune, never
        // the area.
        Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) { AddressLine(addrFrom, 17.sp, "job_pickup_${job.id}") }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Dot(CourierIcons.pin, CourierColors.orangeSoft, CourierColors.amber)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(CourierRules.iso(addrTo.line.ifBlank { "—" }), fontWeight = FontWeight.Bold, fontSize = 19.sp,
                color = CourierColors.ink, lineHeight = 23.sp, modifier = Modifier.testTag("job_dest_${job.id}"))
            // Commune, and the trip area when the job rides a known trip.
            val commune = addrTo.commune
            // The area chip needs both a long-distance leg and a trip id; feedTripId is used first
            // and ld.tripId only when it is null. A city job never shows the chip, even if
            // feedTripId is set.
            val showArea = ld != null && (job.feedTripId ?: ld.tripId) != null
            // The FlowRow is skipped when neither chip applies, so it adds no empty spacing.
            if (commune != null || showArea) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    if (commune != null) CourierChip(
                        text = commune,
                        background = CourierColors.orangeSoft,
                        color = CourierColors.amber
                    )
                    if (showArea) CourierChip(
                        text = Translations.get("c_trip_area", lang),
                        background = CourierColors.primarySoft,
                        color = CourierColors.primary,
                        modifier = Modifier.testTag("job_area_${job.id}")
                    )
                }
            }
        }
    }

    DashedLine(Modifier.padding(top = 14.dp))
    // Earnings on the left, distance and timing on the right.
    Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
        // fill = false lets the earnings column shrink to its content, so the right column, which
        // does fill, gets the spare width.
        Column(Modifier.weight(1f, fill = false)) {
            // The label depends only on whether a commission is known, matching the choice between
            // net and price below.
            Text(CourierRules.earnLabel(commission != null, lang),
                fontSize = 14.sp, color = CourierColors.muted, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
            // Net earnings when the commission is known, else the job price.
            Text(
                text = courierMoney(net ?: job.price, lang),
                fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
                color = if (commission != null) CourierColors.green else CourierColors.ink,
                softWrap = false, maxLines = 1, lineHeight = 28.sp,
                modifier = Modifier.testTag("job_net_${job.id}")
            )
        }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
            // Long-distance leg: route with road km, then parcel and delivery day.
            if (ld != null) {
                // With roadKm null the suffix is empty and only the route is shown.
                val km = ld.roadKm?.let { " · ${ldKm(it, lang)}" } ?: ""
                Text("${ld.route(lang)}$km",
                    modifier = Modifier.testTag("job_distance_${job.id}"),
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    color = CourierColors.ink, textAlign = TextAlign.End, lineHeight = 20.sp)
                // Delivery day, or ASAP when the job has no date.
                val d = ld.desiredDate?.let { date ->
                    LdTimes.dayStartMs(date)?.let { LdTimes.dayLabel(it, lang) } ?: date
                } ?: Translations.get("ld_asap", lang)
                // Parcel and day form one muted line under the route; an unparsable desiredDate is
                // shown as the raw string.
                Text("${parcel.emoji} ${Translations.get(parcel.labelKey, lang)} · $d",
                    fontSize = 15.sp, color = CourierColors.muted, textAlign = TextAlign.End, lineHeight = 19.sp)
            } else {
                // City job: km and parcel type, whichever are known.
                val km = cityKm(job)?.let { CourierRules.km(it, lang) }
                // Meal and isVento jobs leave out the parcel label; km is left out when cityKm
                // lacks coordinates. Two parts are joined by " · ", and with none the string is
                // empty.
                val meta = listOfNotNull(km, if (mealOrVento) null
                    else "${parcel.emoji} ${Translations.get(parcel.labelKey, lang)}")
                    .joinToString(" · ")
                // An empty meta skips the Text, so no blank distance line is laid out.
                if (meta.isNotEmpty()) {
                    Text(meta, modifier = Modifier.testTag("job_distance_${job.id}"),
                        fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        color = CourierColors.ink, textAlign = TextAlign.End, lineHeight = 20.sp)
                }
            }
            // Minutes waited so far, when known.
            if (waitedMin >= 0) Text("⏱ ${fmt(Translations.get("c_waiting", lang), waitedMin.toInt())}",
                modifier = Modifier.testTag("job_waiting_${job.id}"),
                fontSize = 15.sp, color = CourierColors.muted, textAlign = TextAlign.End, lineHeight = 19.sp)
        }
    }

    // Pills for cash handling, parcel kind and freshness.
    val pills = buildList<@Composable () -> Unit> {
        // Pills are stored as lambdas and drawn later in add order: cash, fragile, tomorrow,
        // isVento, long-distance cash, posted time. The cash pill appears only when cardCashPill
        // returns text.
        CourierRules.cardCashPill(plan, lang)?.let { text ->
            add { Bdg(text, background = Color(0xFFFFCDD2), color = Color(0xFFB71C1C), testTag = "job_cash_${job.id}") }
        }
        // Fragile parcel pill.
        if (CourierRules.isFragile(job.extras, job.parcelType)) add {
            Bdg(Translations.get("c_fragile_pill", lang), background = CourierColors.bgPanel2, color = CourierColors.red, testTag = "job_fragile_${job.id}")
        }
        // A meal without a resolved meal kind.
        if (CourierRules.isMeal(job.parcelType) && mealKind == null) add {
            // Shown only for a meal parcel type whose meal kind did not resolve; the resolved case
            // already shows MealKindPill above.
            Bdg(Translations.get("c_tomorrow", lang), background = Color(0xFFFFF3E0), color = Color(0xFFE65100), testTag = "job_tomorrow_${job.id}")
        }
        // Vento pill.
        if (job.isVento()) add {
            Bdg("Vento", background = CourierColors.primarySoft, color = CourierColors.primary, testTag = "job_vento_${job.id}")
        }
        // Long-distance leg pill.
        if (ld != null) add {
            // Every long-distance leg gets this pill, whatever its collect plan.
            Bdg(Translations.get("c_you_get_cash", lang), background = CourierColors.green, color = Color.White, testTag = "job_cash_offer_${job.id}")
        }
        // Freshly posted job pill.
        if (state.isNew) add {
            // Whole seconds since posting, truncated by toInt.
            val s  = CourierRules.postedSeconds(job).toInt()
            val fresh = s < 60
            // Worked cases: s = 45 gives just-now; s = 600 gives the minutes text with 10; s =
            // 3600 gives h = 1 and the singular hour text; s = 7300 gives h = 2 and the plural
            // text filled with 2.
            val label = when {
                fresh -> Translations.get("c_just_now", lang)
                s >= 3600 -> { val h = s / 3600; fmt(
                    "${Translations.get("c_posted_ago", lang)} ${if (h == 1) Translations.get("c_hours_one", lang) else fmt(Translations.get("c_hours_n", lang), h)}", 0) }
                else -> fmt(Translations.get("c_posted_min", lang), s / 60)
            }
            // Under a minute uses warning colours; anything older uses red text on the panel
            // background.
            Bdg(label,
                background = if (fresh) CourierColors.warningBg else CourierColors.bgPanel2,
                color = if (fresh) CourierColors.warning else CourierColors.red,
                testTag = "job_posted_${job.id}")
        }
    }
    if (pills.isNotEmpty()) {
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each stored lambda is invoked here, inside the FlowRow, so the pills become its
            // wrapped children.
            pills.forEach { it() }
        }
    }
    // The label is picked by precedence: sending beats busy, busy beats offerable. A busy
    // courier's button stays enabled and opens the active job; otherwise it is disabled while this
    // card is sending or any block applies.
    CourierButton(
        text = when {
            state.sending -> "…"                                   // POST in progress
            state.busyWithJob -> Translations.get("c_finish_current", lang)
            // An offerable job names its asking price on the button, so accepting means taking
            // that price as posted.
            offerable -> fmt(Translations.get("c_accept_at", lang), courierMoney(job.price, lang))
            else -> Translations.get("c_accept", lang)
        },
        onClick = if (state.busyWithJob) onOpenActive
                  else onAccept,
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
        variant = if (state.busyWithJob) CourierBtn.Outline
                  else CourierBtn.Primary,
        enabled = state.busyWithJob || (!state.sending && !state.blocked),
        testTag = if (state.busyWithJob) "job_busy_${job.id}" else "job_accept_${job.id}"
    )
    // Draws nothing when the job has no offer from this courier.
    PendingOffer(job, state)
    // Counter-offer link; hidden while an offer of ours is still waiting.
    if (offerable && !state.busyWithJob && job.myOffer?.waiting != true) {
        // Clickable only while the card is neither blocked nor sending.
        val counterMod = Modifier.fillMaxWidth().padding(top = 4.dp).heightIn(min = 48.dp).let {
            // When blocked or sending, the link is still shown but carries no click handler, so
            // taps do nothing.
            if (state.blocked || state.sending) it
            else it.clickable(role = Role.Button, onClick = onCounter)
        }
        // The 48dp minimum height and clickable come before the inner top padding, so the touch
        // area takes in the gap above the text.
        Text(
            text = Translations.get("c_counter_link", lang),
            modifier = counterMod.padding(top = 12.dp).testTag("job_counter_${job.id}"),
            color = CourierColors.primary, fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, lineHeight = 22.sp
        )
    }
}

/** A card pill: [CourierChip] tagged for tests. */
@Composable
private fun Bdg(text: String, background: Color, color: Color, testTag: String) =
    CourierChip(text = text, background = background, color = color, modifier = Modifier.testTag(testTag))

/**
 * One feed item: the job card with its state taken from the feed and the tab model. A new job's
 * border pulses with [pulse] while its highlight lasts.
 */
@Composable
private fun JobCard(
    job: NetworkJob, lang: String, nowMs: Long, feed: CourierFeedState, model: CoursesTabModel,
    onAccept: (NetworkJob) -> Unit, onCounter: (NetworkJob) -> Unit, onOpenActive: () -> Unit,
    pulse: State<Float>,
) {
    // isNew drives both the card flash and the pulsing ring below.
    val isNew = job.id in feed.newIds
    val ring = CourierColors.primary
    // Only the card whose id equals busyId shows the sending state, but any non-null busyId blocks
    // every card, as do a blocked notice or a pause. Example: busy = true, busyOnlyLongDistance =
    // true and a long-distance job give busyWithJob = false, so that card offers a normal accept.
    CourierJobCard(
        job = job,
        state = JobCardState(
            lang = lang,
            nowMs = nowMs,
            fetchedAtMs = feed.fetchedAtMs,
            isNew = isNew,
            sending = feed.busyId == job.id,
            // A courier busy only with long-distance work may still take long-distance jobs.
            busyWithJob = feed.env.busy && !(feed.env.busyOnlyLongDistance && job.longDistance != null),
            blocked = feed.busyId != null || model.blockedNotice != null || model.paused,
        ),
        onAccept = { onAccept(job) },
        onCounter = { onCounter(job) },
        onOpenActive = onOpenActive,
        // The pulse is read at draw time, so it redraws the border without recomposing the card.
        modifier = if (isNew) Modifier.drawWithContent {
            // Content is drawn first so the ring is painted on top of the card.
            drawContent()
            // The ring alpha follows pulse, between 0.35 and 1, with an 18dp corner radius and a
            // 2dp stroke.
            drawRoundRect(ring.copy(alpha = pulse.value), cornerRadius = CornerRadius(18.dp.toPx()), style = Stroke(2.dp.toPx()))
        } else Modifier,
    )
}

/**
 * Shows this courier's own offer under the button. A PENDING offer with time left gets an amber
 * box with the amount, a countdown and an optional pay line. EXPIRED, or PENDING with the
 * countdown run out, gets a muted no-answer line. Any other status leaves only the padded empty
 * column.
 */
@Composable
private fun PendingOffer(job: NetworkJob, state: JobCardState) {
    val mine = job.myOffer ?: return
    val lang = state.lang
    // Bir muddat o'tgach sekund kamayadi → qolgan vaqt ko'rinishi.
    val left = LdCountdown.left(mine.expiresInS, state.fetchedAtMs, state.nowMs)
    Column(Modifier.fillMaxWidth().padding(top = 10.dp)) {
        when {
            // The left > 0 check comes first, so a pending offer whose countdown has run out drops
            // through to the no-answer branch.
            mine.status == "PENDING" && left > 0 -> Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(CourierColors.amberSoft)
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .testTag("job_offer_" + job.id),
            ) {
                Text(
                    "⏳ " + fmt(
                        Translations.get("c_offer_waiting", lang),
                        courierMoney(mine.amount, lang),
                        LdCountdown.label(left, lang),
                    ),
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    color = CourierColors.amber, lineHeight = 20.sp,
                )
                // A null pay text drops the green line and leaves only the waiting text.
                val pay = offerPayText(mine, lang)
                if (pay != null) Text(
                    pay, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp,
                    color = CourierColors.green,
                    modifier = Modifier.padding(top = 4.dp).testTag("job_offer_pay_" + job.id),
                )
            }
            // Expired and timed-out pending offers share one message with the offered amount.
            mine.status == "EXPIRED" || (mine.status == "PENDING" && left <= 0) -> Text(
                fmt(
                    Translations.get("c_offer_no_answer", lang),
                    courierMoney(mine.amount, lang),
                ),
                fontSize = 15.sp, color = CourierColors.muted, lineHeight = 20.sp,
            )
            // Other statuses show nothing here.
        }
    }
}


/**
 * Returns null when any of the four coordinates is missing; otherwise the haversine distance times
 * 1.3. For example, a haversine result of 10 km gives 13.0.
 */
fun cityKm(job: NetworkJob): Double? {
    val pLat = job.pickupLat
    val pLng = job.pickupLng
    if (pLat == null || pLng == null) return null
    val dLat = job.dropoffLat
    val dLng = job.dropoffLng
    if (dLat == null || dLng == null) return null
    return haversineKm(pLat, pLng, dLat, dLng) * 1.3
}

/**
 * The icon is always 22dp, whatever the size; a null contentDescription leaves it decorative for
 * accessibility.
 */
@Composable
fun Dot(icon: ImageVector, bg: Color, tint: Color, size: Dp = 40.dp) {
    Box(
        modifier = Modifier.size(size).clip(RoundedCornerShape(12.dp)).background(bg),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = tint)
    }
}

/** Sender badge: an icon for the sender kind followed by the badge text from CourierRules. */
@Composable
fun SenderBadge(kind: CourierRules.SenderKind, rating: Double?, lang: String, modifier: Modifier = Modifier) {
    // RESTAURANT and COMPANY get fixed colour pairs; every other kind uses the page colour with a
    // dark grey text.
    val (bg, fg) = when (kind) {
        CourierRules.SenderKind.RESTAURANT -> Color(0xFFFFF7E8) to Color(0xFF8A4B00)
        CourierRules.SenderKind.COMPANY -> Color(0xFFEAF2FF) to Color(0xFF1E4FA8)
        else -> CourierColors.page to Color(0xFF3B4252)
    }
    // Only RESTAURANT and COMPANY get an emoji prefix; other kinds show the badge text alone.
    val prefix = when (kind) {
        CourierRules.SenderKind.RESTAURANT -> "🍽 "
        CourierRules.SenderKind.COMPANY -> "🏢 "
        else -> ""
    }
    // Clip comes before background and border so both follow the 999dp corners, which round the
    // pill ends fully at any width.
    Text(
        text = prefix + CourierRules.senderBadgeText(kind, rating, lang),
        modifier = modifier
            .clip(RoundedCornerShape(999.dp)).background(bg)
            .border(1.dp, CourierColors.line, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp
    )
}

/** Address line: the street line, then the commune (or area) in muted colour, at most 3 lines with ellipsis. */
@Composable
fun AddressLine(parts: CourierRules.AddressParts, fontSize: TextUnit, tag: String, showArea: Boolean = false) {
    // A blank street line becomes a dash so the line never renders empty.
    val first = parts.line.ifBlank { "—" }
    // showArea picks the area instead of the commune; either may be null, and then only the street
    // is shown.
    val second = if (showArea) parts.area else parts.commune
    // Read from the composition, so the layout follows the current locale direction.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val text = buildAnnotatedLine(first, second, rtl)
    // Line height scales with the font: 17sp gives 21.25sp.
    Text(
        text = text,
        modifier = Modifier.testTag(tag),
        color = Color(0xFF2B3140),
        fontSize = fontSize,
        lineHeight = fontSize * 1.25f,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3
    )
}

/**
 * Builds one styled string so the street and commune wrap and ellipsize together as a single Text.
 */
private fun buildAnnotatedLine(line: String, commune: String?, rtl: Boolean) = androidx.compose.ui.text.buildAnnotatedString {
    append(CourierRules.iso(line))
    // With no commune the result is only the street line, with no separator.
    if (commune != null) {
        // Left-to-right keeps the commune on the same line after " · "; right-to-left puts it on its own line.
        if (rtl) append("\n") else append(" · ")
        // Only the commune span is muted; the street keeps the Text's own colour.
        withStyle(SpanStyle(color = CourierColors.muted)) { append(CourierRules.iso(commune)) }
    }
}

/**
 * A full-width 1dp bar filled with CourierColors.line.
 */
@Composable
fun DashedLine(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(CourierColors.line),
    )
}

@Composable
fun CoursesTab(
    model: CoursesTabModel,
    feed: CourierFeedState,
    nowMs: Long,
    onAccept: (NetworkJob) -> Unit,
    onCounter: (NetworkJob) -> Unit,
    onOpenActive: () -> Unit,
    onGoOnline: () -> Unit,
    onChangeVehicle: () -> Unit,
    onRetry: () -> Unit,
    onDismissError: () -> Unit,
    onCallCompos: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val lang = model.lang
    // One transition for the whole tab, shared by every new card, so all rings pulse in step.
    val infiniteTransition = rememberInfiniteTransition(label = "new_job_pulse")
    // Alpha runs from 0.35 to 1 over 650ms and back, so a full cycle takes 1300ms.
    val pulse = infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 650, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "new_job_pulse_alpha",
    )
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("courses_tab"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CourierHeader(
            title = Translations.get("c_jobs_title", lang),
            testTag = "courses_header",
        ) { CoursesHeaderContent(model, lang) }

        // Offline gives an empty list without filtering the feed. Long-distance jobs are not
        // filtered here; they are read straight from feed.ldJobs below.
        val list = if (model.online) {
            feed.visibleCity(model.vehicle, model.radiusKm)
        } else {
            emptyList()
        }

        // weight(1f) gives the list all height left under the header, so it scrolls instead of
        // pushing the header off screen.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(CourierColors.page),
            contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The pulse is read lazily so only the items that draw it follow the animation.
            CoursesTabContent(
                model, feed, list, lang, nowMs, pulse, onAccept, onCounter, onOpenActive,
                onChangeVehicle, onRetry, onGoOnline, onDismissError, onCallCompos,
            )
        }
    }
}

// Header row content: vehicle subtitle (weighted) plus the online/offline pill.
@Composable
private fun RowScope.CoursesHeaderContent(model: CoursesTabModel, lang: String) {
    // The weighted subtitle takes the free width, so the status pill keeps its natural width at
    // the row's end.
    Text(
        fmt(
            Translations.get("c_jobs_sub", lang),
            model.vehicle.emoji + " " + Translations.get(model.vehicle.labelKey, lang),
        ),
        modifier = Modifier.weight(1f),
        color = CourierColors.muted,
        fontSize = 15.sp,
        lineHeight = 20.sp,
    )
    // Glyph, text key and colour all switch on model.online.
    Text(
        (if (model.online) "\u25cf " else "\u25cb ") +
            Translations.get(if (model.online) "c_online_pill" else "c_offline_pill", lang),
        modifier = Modifier.testTag("courses_online_pill"),
        color = if (model.online) CourierColors.green else CourierColors.muted,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 20.sp,
    )
}

// Feed list content. The paused band is emitted before the online check, so a
// paused courier sees it even while offline. When online, one of three list
// states is shown: "loading" on the first load before any data, "failed" when
// the load failed and there is nothing to show, "empty" when there are no jobs;
// otherwise the standard and long-distance feeds. The not-for-vehicle,
// out-of-zone and long-distance-blocked notices follow in every online state.
internal fun LazyListScope.CoursesTabContent(
    model: CoursesTabModel, feed: CourierFeedState, shown: List<NetworkJob>, lang: String,
    nowMs: Long, pulse: State<Float>,
    onAccept: (NetworkJob) -> Unit, onCounter: (NetworkJob) -> Unit,
    onOpenActive: () -> Unit, onChangeVehicle: () -> Unit, onRetry: () -> Unit,
    onGoOnline: () -> Unit, onDismissError: () -> Unit, onCallCompos: () -> Unit,
) {
    // The three state bands (paused / blocked / accept error).
    if (model.paused) item(key = "paused") { PausedBand(lang) }
    // Bands stack in this order when several apply; fixed keys let each one appear at most once.
    model.blockedNotice?.let { n -> item(key = "blocked") { BlockedBand(n, lang, onCallCompos) } }
    model.acceptErrorText?.let { e -> item(key = "accept_error") { AcceptErrorBand(e, lang, onDismissError) } }

    // Offline shows only the offline card; none of the count notices below are emitted.
    if (!model.online) {
        item(key = "offline") { OfflineCard(lang, onGoOnline) }
    } else {
        // Loading after data already exists does not count as first load, so a refresh keeps
        // showing the current jobs.
        val refreshingFirst = feed.loading && !feed.loaded
        when {
            refreshingFirst -> item(key = "loading") { LoadingRow(lang) }
            // The error card appears only when both lists are empty; a failed refresh with cached
            // jobs still lists them.
            feed.failed && shown.isEmpty() && feed.ldJobs.isEmpty() ->
                item(key = "failed") { FeedErrorCard(lang, onRetry) }
            shown.isEmpty() && feed.ldJobs.isEmpty() ->
                item(key = "empty") { EmptyCard(lang) }
            else -> {
                // Standard feed, keyed so items diff in place.
                items(
                    shown, key = { courierJobKey(it) },
                ) { j -> JobCard(j, lang, nowMs, feed, model, onAccept, onCounter, onOpenActive, pulse) }
                // Long-distance jobs from the feed.
                items(
                    feed.ldJobs, key = { longDistanceJobKey(it) },
                ) { j -> JobCard(j, lang, nowMs, feed, model, onAccept, onCounter, onOpenActive, pulse) }
            }
        }
        // Count of jobs not suited to the current vehicle.
        val nfv = feed.notForVehicle(model.vehicle)
        // Zero suppresses the notice, so it never reports "0 jobs".
        if (nfv > 0) {
            notForVehicleItem(model, nfv, lang, onChangeVehicle)
        }
        // Count of jobs outside the courier's radius.
        val ooz = feed.outOfZone(model.vehicle, model.radiusKm)
        // Same rule: a zero count emits no out-of-zone line.
        if (ooz > 0) outOfZoneItem(ooz, model, lang)
        // Long-distance enabled but blocked for this courier.
        if (model.ldEnabled && model.ldBlock != null) {
            // Shown only when long-distance is enabled and a block reason exists.
            ldBlockedItem(model, lang, onChangeVehicle)
        }
    }
}

// Item keys and item bodies for the courier tab's jobs list, and the empty-state card
// shown when there are no jobs.

internal val courierJobKey: (NetworkJob) -> Any = { "c${it.id}" }
/**
 * Prefixes keep the two lists apart in one LazyColumn, which needs unique keys: job id 42 becomes
 * "c42" as a city job and "l42" as a long-distance job.
 */
internal val longDistanceJobKey: (NetworkJob) -> Any = { "l${it.id}" }

/**
 * Emits the empty card with no key, unlike the keyed "empty" item in CoursesTabContent.
 */
internal fun LazyListScope.coursesEmptyItem(lang: String) {
    item { EmptyCard(lang) }
}

/**
 * Vehicle emoji plus the count text, with a change action that calls onChangeVehicle.
 */
internal fun LazyListScope.notForVehicleItem(model: CoursesTabModel, nfv: Int, lang: String, onChangeVehicle: () -> Unit) {
    item {
        InfoLine(
            "${model.vehicle.emoji} ${CourierRules.notForVehicleText(nfv, lang)}",
            Translations.get("c_change", lang), onChangeVehicle,
            testTag = "jobs_not_for_vehicle"
        )
    }
}

/**
 * An info line with no action; the text is built from the count and the current radius.
 */
internal fun LazyListScope.outOfZoneItem(ooz: Int, model: CoursesTabModel, lang: String) {
    item {
        InfoLine("📍 ${CourierRules.outOfZoneText(ooz, model.radiusKm, lang)}", testTag = "jobs_out_of_zone")
    }
}

internal fun LazyListScope.ldBlockedItem(model: CoursesTabModel, lang: String, onChangeVehicle: () -> Unit) {
    item {
        // A null text leaves only the car emoji and a space on the line.
        val text = ldCourierBlockText(model.ldBlock, lang) ?: ""
        InfoLine(
            "🚗 $text",
            if (model.ldBlock == LongDistance.CourierBlock.VEHICLE) Translations.get("c_change", lang) else null,
            onChangeVehicle,
            testTag = "ld_courier_blocked"
        )
    }
}

@Composable
private fun EmptyCard(lang: String) {
    // The first padding sits outside the clip and border as a top gap; the second pads the inside
    // of the bordered card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(horizontal = 20.dp, vertical = 32.dp)
            .testTag("jobs_empty"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("🛵", fontSize = 40.sp)
        Text(
            Translations.get("c_empty_title", lang),
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
            color = CourierColors.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = 27.sp,
        )
        Text(
            Translations.get("c_empty_body", lang),
            color = CourierColors.muted,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
        )
    }
}

@Composable
private fun OfflineCard(lang: String, onGoOnline: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(18.dp)
            .testTag("jobs_offline"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The leading escaped character is drawn at 40sp as the card's icon.
        Text(text = "\uD83D\uDE34", fontSize = 40.sp)
        Text(
            text = Translations.get("c_offline_title", lang),
            color = CourierColors.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
            lineHeight = 27.sp
        )
        Text(
            text = Translations.get("c_offline_body", lang),
            color = CourierColors.muted,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp),
            lineHeight = 24.sp
        )
        // The only action here; it calls onGoOnline, and no online state changes inside this card.
        CourierButton(
            text = Translations.get("c_go_online", lang),
            onClick = onGoOnline,
            modifier = Modifier.fillMaxWidth(),
            icon = CourierIcons.zap,
            testTag = "go_online_btn"
        )
    }
}

@Composable
private fun LoadingRow(lang: String) {
    // Centred spinner and text, shown only on the first load before any data arrives.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .testTag("jobs_loading"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            text = Translations.get("c_loading", lang),
            color = CourierColors.muted,
            fontSize = 17.sp
        )
    }
}

@Composable
private fun FeedErrorCard(lang: String, onRetry: () -> Unit) {
    // The padding after the background pads inside the red panel; the top padding before the clip
    // is an outer gap.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CourierColors.redSoft)
            .padding(18.dp)
            .testTag("jobs_error"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            Translations.get("c_feed_error", lang),
            color = CourierColors.red,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
            modifier = Modifier.padding(bottom = 14.dp),
        )
        // Positional arguments map to text, onClick, modifier and variant.
        CourierButton(
            Translations.get("c_retry", lang),
            onRetry,
            Modifier.fillMaxWidth(),
            CourierBtn.Outline,
            testTag = "jobs_retry",
        )
    }
}

/** Inline blocked-courier notice with a tappable call line. */
@Composable
private fun BlockedBand(text: String, lang: String, onCall: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CourierColors.redSoft)
            .padding(14.dp)
            .testTag("courier_blocked_notice"),
        horizontalAlignment = Alignment.Start,
    ) {
        // Strip any leading emoji (and optional variation selector) before
        // re-prefixing so it is never duplicated.
        val cleaned = text.trimStart('⛔', '\uFE0F', ' ')
        // trimStart removes any leading run of those three characters in any order, so "⛔ ⛔️ text"
        // becomes "text" and is shown with a single prefix.
        Text(
            "⛔ $cleaned",
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        // The 6dp padding sits outside the tap area; the 48dp minimum height and the 12dp inner
        // padding sit inside it, giving a full touch target.
        Text(
            Translations.get("c_blocked_call", lang),
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 20.sp,
            modifier = Modifier
                .padding(top = 6.dp)
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button) { onCall() }
                .padding(top = 12.dp),
        )
    }
}

/**
 * A red inline error band with a dismiss button, shown for a failed accept.
 */
@Composable
private fun AcceptErrorBand(text: String, lang: String, onDismiss: () -> Unit) {
    // No end padding, since the 48dp dismiss box fills the row's end.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(CourierColors.redSoft)
                .padding(start = 14.dp, top = 4.dp, bottom = 4.dp)
                .testTag("accept_error"),
    ) {
        Text(
            text = "⚠ $text",
            modifier = Modifier.weight(1f).padding(vertical = 8.dp),
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        // A fixed 48dp box keeps the dismiss target full size around the 22dp icon.
        Box(
            modifier =
                Modifier.size(48.dp)
                    .clickable(role = Role.Button, onClick = onDismiss)
                    .testTag("accept_error_dismiss"),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = CourierIcons.close,
                contentDescription = Translations.get("c_dismiss", lang),
                modifier = Modifier.size(22.dp),
                tint = CourierColors.red,
            )
        }
    }
}
