/*
 * Renders one courier job as a tappable card and decides whether to show a reminder to go back
 * online. CourierJobCard reads a NetworkJob plus a per-card JobCardState (highlight, isNew, pulse)
 * and lays out, top to bottom, a status row, an optional commune and on-trip badge, an optional
 * delivery window and a wrapping row of feature pills. reengagementMessage is a separate pure
 * function that runs a chain of early null returns and builds its French reminder only when every
 * check passes. The two functions share no state.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierChip
import com.example.ui.components.courier.CourierColors

/** Card for one courier job: status row, commune, delivery window and feature pills. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CourierJobCard(
    job: NetworkJob,
    lang: String,
    state: JobCardState,
    dimmed: Boolean,
    onClick: () -> Unit,
) {
    // The 0.42 alpha fades the whole card, content included, but onClick stays attached, so a
    // dimmed card still responds to taps. state.highlight doubles as the tint's alpha: at 0.5 the
    // green tint is drawn at half strength over heroLight at 45% alpha, and at zero or below the
    // plain heroLight colour is used.
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (dimmed) 0.42f else 1f)
            .testTag("job_card_${job.id}"),
        // A highlighted card gets a light tint blended over the card colour.
        colors = CardDefaults.elevatedCardColors(
            containerColor = if (state.highlight > 0f)
                Color(0xFFE8F5E9).copy(alpha = state.highlight).compositeOver(
                    CourierColors.heroLight.copy(alpha = 0.45f),
                )
            else CourierColors.heroLight,
        ),
        shape = RoundedCornerShape(10.dp),
        onClick = onClick,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Row 1 — statut + timestamp.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The same on-trip check is evaluated again for row 2, so both rows always agree
                // on the job's trip state.
                val onTrip = CourierRules.isOnTripStatus(job.job_status)
                // Falls back in two steps: if CourierRules has no label, the raw status is shown
                // with underscores turned into spaces ("picked_up" becomes "picked up"), and a
                // null status shows a dash.
                val statusLabel = CourierRules.statusLabel(job.job_status)
                    ?: job.job_status?.replace("_", " ") ?: "—"
                Text(
                    text = (if (onTrip) "🧭 " else "") + statusLabel,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = CourierFonts.Courier,
                    // Red while the courier is on trip.
                    color = if (onTrip) CourierColors.red else CourierColors.primary,
                )
                // A null or blank reference hides both the spacer and the text. Only the last six
                // characters are kept, so "ABC123456789" shows as "• #456789", and a shorter
                // reference is shown whole.
                job.order_reference?.takeIf { it.isNotBlank() }?.let { ref ->
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "• #${ref.takeLast(6)}",
                        fontSize = 10.sp,
                        fontFamily = CourierFonts.Courier,
                        color = CourierColors.muted,
                    )
                }
                // The weighted spacer takes all leftover width, which pushes the relative time and
                // chevron to the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    CourierApi.relativeTime(job.created_at),
                    fontSize = 10.sp, color = CourierColors.faint,
                )
                Spacer(Modifier.width(2.dp))
                // With a null contentDescription the chevron is not announced by accessibility
                // services; the card's own click carries the action.
                Icon(
                    Icons.Filled.ChevronRight, contentDescription = null,
                    tint = CourierColors.faint, modifier = Modifier.size(16.dp),
                )
            }

            // Row 2 — commune + On trip.
            val onTrip = CourierRules.isOnTripStatus(job.job_status)
            // A blank commune is treated exactly like a missing one.
            val commune = job.delivery_commune?.takeIf { it.isNotBlank() }
            // The commune and the badge are separate Column children, so when both appear they are
            // 8 dp apart like every other row.
            if (commune != null || onTrip) {
                commune?.let {
                    Text(
                        text = CourierRules.iso(it),
                        fontSize = 16.sp, lineHeight = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = CourierColors.muted,
                    )
                }
                // On-trip badge.
                if (onTrip) {
                    // An on-trip job therefore shows the compass twice: as a red prefix on the
                    // status in row 1 and as this green badge.
                    Text(
                        "🧭 ${Translations.get("c_on_trip", lang)}",
                        fontSize = 15.sp, lineHeight = 20.sp,
                        fontWeight = FontWeight.Bold, color = CourierColors.green,
                        modifier = Modifier.testTag("job_on_trip_${job.id}"),
                    )
                }
            }

            // Delivery window.
            job.delivery_window?.takeIf { it.isNotBlank() }?.let { win ->
                Text(
                    text = "🕒 ${CourierRules.isoWindow(win)}",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, color = CourierColors.ink,
                    modifier = Modifier
                        .testTag("job_window_${job.id}")
                        .background(CourierColors.primarySoft, RoundedCornerShape(6.dp))
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                )
            }

            // Feature pills: COD payout, fragile load, hot meal and Vento order.
            val ventoOrder = job.order_label.equals("Vento Order", ignoreCase = true)
            // The pills are collected as composable lambdas first, so the list can be checked for
            // emptiness before any FlowRow is emitted. They are later invoked in insertion order:
            // COD, fragile, meal, then the Vento group.
            val pills = buildList<@Composable () -> Unit> {
                // cod is tested directly, while the flags below are compared with == true, so a
                // null flag counts as false.
                if (job.cod) {
                    add {
                        // The chip text joins the translated label and the payout as formatted by
                        // CourierRules.money.
                        CourierChip("💵 ${Translations.get("c_codp", lang)} ${CourierRules.money(job.payout_amount)}",
                            CourierColors.orange, CourierColors.orangeInk,
                            modifier = Modifier.testTag("job_cod_${job.id}"))
                    }
                }
                if (job.fragile_item == true) {
                    add {
                        CourierChip(Translations.get("c_frag_pill", lang),
                            CourierColors.amberSoft, CourierColors.amber,
                            modifier = Modifier.testTag("job_fragile_${job.id}"))
                    }
                }
                if (job.hot_meal_dashcall == true) {
                    add {
                        CourierChip("🍕 ${Translations.get("c_chip_meal", lang)}",
                            CourierColors.primarySoft, CourierColors.ink,
                            modifier = Modifier.testTag("job_meal_${job.id}"))
                    }
                }
                // The long-distance and new pills are added only inside this branch, so a job that
                // is not a Vento order never shows them, even when long_distance or isNew is true.
                // A null order_label never matches.
                if (ventoOrder) {
                    add {
                        // A null reference leaves only the emoji and a trailing space.
                        CourierChip("🛍 ${job.reference?.trim().orEmpty()}",
                            CourierColors.primarySoft, CourierColors.ink,
                            modifier = Modifier.testTag("job_vento_${job.id}"))
                    }
                    // Long-distance pill.
                    if (job.long_distance == true) {
                        add {
                            CourierChip("🚗 ${Translations.get("c_chip_ld", lang)}",
                                CourierColors.blueSoft, CourierColors.blue,
                                modifier = Modifier.testTag("job_ld_${job.id}"))
                        }
                    }
                    // Pill for a brand-new job; its alpha follows the card's pulse.
                    if (state.isNew) {
                        // The chip colour's alpha runs from 0.55 to 1.0 as pulse goes from 0 to 1;
                        // for example, a pulse of 0.5 gives 0.55 + 0.225 = 0.775.
                        add {
                            CourierChip("✨ ${Translations.get("c_chip_new", lang)}",
                                CourierColors.primary.copy(alpha = 0.55f + state.pulse * 0.45f),
                                Color.White,
                                modifier = Modifier.testTag("job_new_${job.id}"))
                        }
                    }
                }
            }
            // FlowRow wraps chips onto extra lines with 4 dp gaps both ways, so a long set of
            // pills never overflows the card width.
            if (pills.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)) { pills.forEach { it() } }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Re-engagement — "you haven't been online in a while"
// ---------------------------------------------------------------------------

/** Decides the re-engagement message. Null = no reminder: while on shift, while earnings
 *  are still loading, when the days since last activity are unknown, or when the courier
 *  has been active recently. */
internal fun reengagementMessage(
    active: Boolean,
    thisWeekXaf: Int?,
    lastActiveIso: String?,
    nowEpochMs: Long,
): String? {
    // The checks run in order and the first that applies wins, so an on-shift courier never gets a
    // message, whatever the other inputs are.
    if (active) return null                       // on shift = engaged
    // Only whether thisWeekXaf is null matters here; its amount plays no part in the decision.
    if (thisWeekXaf == null) return null          // earnings not loaded yet — decide nothing
    // The current time is passed in rather than read from a clock, so the same inputs always give
    // the same result. An unknown day count ends the decision with null.
    val days = CourierRules.daysSinceActive(lastActiveIso, nowEpochMs) ?: return null
    // The threshold is inclusive: when days equals REENGAGE_AFTER_DAYS, the message is produced.
    if (days < CourierRules.REENGAGE_AFTER_DAYS) return null
    // The day count is inserted as-is, so 5 days reads "depuis 5 jours".
    return "👋 Vous n'êtes pas en ligne depuis $days jours. Activez votre mode " +
        "« En service » pour recevoir de nouveaux revenus."
}
