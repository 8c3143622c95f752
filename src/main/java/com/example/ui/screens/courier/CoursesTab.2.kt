package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.CourierCommission
import com.example.api.LdInfo
import com.example.api.NetworkJob
import com.example.api.isVento
import com.example.data.model.LdTimes
import com.example.data.model.ParcelType
import com.example.ui.components.FlowRow
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.ldKm
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierChip
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.MealKindPill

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
        // Any sender kind other than restaurant or company uses the person icon.
        val senderIcon = when (kind) {
            CourierRules.SenderKind.RESTAURANT -> CourierIcons.store
            CourierRules.SenderKind.COMPANY -> CourierIcons.building
            else -> CourierIcons.user
        }
        Dot(senderIcon, CourierColors.primarySoft, CourierColors.primary)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A blank sender name shows a dash, so the row keeps its height.
            Text(job.senderName.ifBlank { "—" },
                fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, color = CourierColors.ink,
                lineHeight = 24.sp, modifier = Modifier.testTag("job_sender_${job.id}"))
            // Sender type badge with the sender's rating.
            SenderBadge(kind, job.senderRating, lang,
                Modifier.padding(top = 3.dp).testTag("job_badge_${job.id}"))
        }
    }
    // IntrinsicSize.Min sizes the row to the address column, so the fillMaxHeight 2dp line spans
    // exactly the pickup address height under the sender dot.
    Row(modifier = Modifier.height(IntrinsicSize.Min)) {
        Box(modifier = Modifier.width(40.dp).fillMaxHeight().padding(vertical = 3.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.width(2.dp).fillMaxHeight().background(CourierColors.line))
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) { AddressLine(addrFrom, 17.sp, "job_pickup_${job.id}") }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Dot(CourierIcons.pin, CourierColors.orangeSoft, CourierColors.amber)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A blank destination line also falls back to a dash before CourierRules.iso is
            // applied.
            Text(CourierRules.iso(addrTo.line.ifBlank { "—" }), fontWeight = FontWeight.Bold, fontSize = 19.sp,
                color = CourierColors.ink, lineHeight = 23.sp, modifier = Modifier.testTag("job_dest_${job.id}"))
            // Commune, and the trip area when the job rides a known trip.
            val commune = addrTo.commune
            // The area chip appears only on long-distance legs. The feed trip id is tried first,
            // then the leg's own trip id, and only whether either exists is checked.
            val showArea = ld != null && (job.feedTripId ?: ld.tripId) != null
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
        // fill = false lets the earnings column shrink to its content. The single-line amount then
        // keeps its room next to the weighted distance column.
        Column(Modifier.weight(1f, fill = false)) {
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
                // Without road km the route is shown alone, with no separator.
                val km = ld.roadKm?.let { " · ${ldKm(it, lang)}" } ?: ""
                Text("${ld.route(lang)}$km",
                    modifier = Modifier.testTag("job_distance_${job.id}"),
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    color = CourierColors.ink, textAlign = TextAlign.End, lineHeight = 20.sp)
                // Delivery day, or ASAP when the job has no date.
                val d = ld.desiredDate?.let { date ->
                    LdTimes.dayStartMs(date)?.let { LdTimes.dayLabel(it, lang) } ?: date
                } ?: Translations.get("ld_asap", lang)
                // The day label falls back to the raw date string when LdTimes.dayStartMs cannot
                // turn it into a day start.
                Text("${parcel.emoji} ${Translations.get(parcel.labelKey, lang)} · $d",
                    fontSize = 15.sp, color = CourierColors.muted, textAlign = TextAlign.End, lineHeight = 19.sp)
            } else {
                // City job: km and parcel type, whichever are known.
                val km = cityKm(job)?.let { CourierRules.km(it, lang) }
                // Meal and Vento jobs leave out the parcel type. With no km as well, meta is empty
                // and no distance text is drawn.
                val meta = listOfNotNull(km, if (mealOrVento) null
                    else "${parcel.emoji} ${Translations.get(parcel.labelKey, lang)}")
                    .joinToString(" · ")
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
        // The cash pill appears only when the collect plan yields text for it.
        CourierRules.cardCashPill(plan, lang)?.let { text ->
            add { Bdg(text, background = Color(0xFFFFCDD2), color = Color(0xFFB71C1C), testTag = "job_cash_${job.id}") }
        }
        // Fragile parcel pill.
        if (CourierRules.isFragile(job.extras, job.parcelType)) add {
            Bdg(Translations.get("c_fragile_pill", lang), background = CourierColors.bgPanel2, color = CourierColors.red, testTag = "job_fragile_${job.id}")
        }
        // A meal without a resolved meal kind.
        if (CourierRules.isMeal(job.parcelType) && mealKind == null) add {
            // This pill shows for a meal only while its meal kind is unresolved, the reverse of
            // the meal kind pill above.
            Bdg(Translations.get("c_tomorrow", lang), background = Color(0xFFFFF3E0), color = Color(0xFFE65100), testTag = "job_tomorrow_${job.id}")
        }
        // Vento pill.
        if (isVento(job)) add {
            Bdg("Vento", background = CourierColors.primarySoft, color = CourierColors.primary, testTag = "job_vento_${job.id}")
        }
        // Long-distance leg pill.
        if (ld != null) add {
            // Every long-distance leg gets this pill, whatever its price or plan.
            Bdg(Translations.get("c_you_get_cash", lang), background = CourierColors.green, color = Color.White, testTag = "job_cash_offer_${job.id}")
        }
        // Freshly posted job pill.
        if (state.isNew) add {
            val s  = CourierRules.postedSeconds(job).toInt()
            // Under 60 seconds the pill uses warning colours; older posts use red on the panel
            // background.
            val fresh = s < 60
            val label = when {
                fresh -> Translations.get("c_just_now", lang)
                // Hours are truncated, so 5400 s gives h = 1 and the singular form, and 7300 s
                // gives h = 2. Under an hour the label uses whole minutes, so 150 s shows 2.
                s >= 3600 -> { val h = s / 3600; fmt(
                    "${Translations.get("c_posted_ago", lang)} ${if (h == 1) Translations.get("c_hours_one", lang) else fmt(Translations.get("c_hours_n", lang), h)}", 0) }
                else -> fmt(Translations.get("c_posted_min", lang), s / 60)
            }
            Bdg(label,
                background = if (fresh) CourierColors.warningBg else CourierColors.bgPanel2,
                color = if (fresh) CourierColors.warning else CourierColors.red,
                testTag = "job_posted_${job.id}")
        }
    }
    // The FlowRow and its top padding are skipped entirely when no pill applies.
    if (pills.isNotEmpty()) {
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Pills render in the order they were added: cash, fragile, tomorrow, Vento,
            // long-distance, posted.
            pills.forEach { it() }
        }
    }
    // When the courier is busy with another job the button stays enabled and opens that job
    // instead of accepting this one. Otherwise it is disabled while a request is sending or the
    // card is blocked.
    CourierButton(
        label = when {
            // Order matters: sending wins over busy, and both win over the offer price label.
            state.sending -> "…"                                   // POST in progress
            state.busyWithJob -> Translations.get("c_finish_current", lang)
            // Offerable jobs show the job price on the accept button, not the net amount shown
            // above.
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
    // The pending offer is drawn under the button in every state; its own handling decides what to
    // show.
    PendingOffer(job, state)
    // Counter-offer link; hidden while an offer of ours is still waiting.
    if (offerable && !state.busyWithJob && job.myOffer?.waiting != true) {
        // Clickable only while the card is neither blocked nor sending.
        val counterMod = Modifier.fillMaxWidth().padding(top = 4.dp).heightIn(min = 48.dp).let {
            // While blocked or sending, the link keeps its 48dp minimum height and layout but
            // takes no clicks.
            if (state.blocked || state.sending) it
            else it.clickable(role = Role.Button, onClick = onCounter)
        }
        Text(
            text = Translations.get("c_counter_link", lang),
            modifier = counterMod.padding(top = 12.dp).testTag("job_counter_${job.id}"),
            color = CourierColors.primary, fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, lineHeight = 22.sp
        )
    }
}
