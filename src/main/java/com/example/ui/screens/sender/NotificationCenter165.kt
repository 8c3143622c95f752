/*
 * Builds a notification center dialog from the alert list, which is first collapsed so that
 * entries with the same title and message that arrive close together show as one newest entry.
 * That collapsed list decides everything the dialog shows. It sets whether mark-all-read and
 * clear-all are enabled, whether the empty state or the scrolling list appears, and which ids the
 * rows are keyed by. A separate helper maps status strings to colors. The dialog's own buttons
 * only invoke the supplied callbacks.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.NotificationAlert

// Collapse near-identical notifications whose title+message are equal and whose
// timestamps are within the window of a kept entry into one representative entry
// (the most recent).
internal fun collapseDuplicates(
    alerts: List<NotificationAlert>,
    windowMs: Long = 2L * 60L * 1000L
): List<NotificationAlert> {
    // Sorting newest first makes the first entry met in any group the one kept as its
    // representative.
    val sorted = alerts.sortedByDescending { it.timestamp }
    val out = mutableListOf<NotificationAlert>()
    for (a in sorted) {
        // Each entry is compared only against entries already kept, so groups do not chain. With
        // the 2-minute default, copies at 0, -90 s and -180 s keep the 0 and -180 s entries: -90 s
        // is within 120 s of 0, but -180 s is not. The bound is inclusive. The scan repeats for
        // every input, so the cost grows with input size times kept count.
        val dup = out.any { kept ->
            kept.title == a.title && kept.message == a.message &&
                kotlin.math.abs(kept.timestamp - a.timestamp) <= windowMs
        }
        if (!dup) out += a
    }
    return out
}

// Unread count computed over the de-duplicated list so a burst of identical
// alerts does not overstate it.
@Suppress("UNUSED")
internal fun collapseDuplicatesForCount(alerts: List<NotificationAlert>): Int =
    collapseDuplicates(alerts).count { !it.isRead }

/**
 * Matching is exact and case-sensitive. PENDING and CONFIRMED share one color, and any unlisted
 * status gets the fallback color.
 */
internal fun alertColor(type: String): Color = when (type) {
    "PENDING" -> Color(0xFF6A1B9A)
    "CONFIRMED" -> Color(0xFF6A1B9A)
    "ASSIGNED" -> Sx.blue
    "IN_TRANSIT" -> Sx.orangeInk
    "DELIVERED" -> Sx.green
    "CANCELLED" -> Sx.red
    else -> Color(0xFF37474F)
}

@Composable
fun NotificationCenter165(lang: String, notifications: List<NotificationAlert>, alertsEnabled: Boolean, onRead: (Long) -> Unit, onReadAll: () -> Unit, onClearAll: () -> Unit, onDelete: (Long) -> Unit, onClose: () -> Unit) {
    // Collapse near-identical notifications (same title/message within 2
    // minutes) into one representative before rendering/counting.
    val display = remember(notifications) { collapseDuplicates(notifications) }
    // This counts representatives only, so mark-all-read is disabled once every shown entry is
    // read, even if collapsed copies in notifications are still unread.
    val hasUnread = display.any { !it.isRead }
    // A dismiss request from outside the dialog and the close button both call onClose.
    AlertDialog(onDismissRequest = onClose, confirmButton = { TextButton(onClick = onClose, modifier = Modifier.heightIn(min = 48.dp).testTag("dismiss_notif_center")) { Text(tr("x_nc_close", lang), fontWeight = FontWeight.ExtraBold, fontSize = Sx.body) } },
        title = { Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text("🔔 ${tr("x_nc_title", lang)}", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f)) } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().heightIn(max = 460.dp)) {
                // Mark all read / clear all actions (48dp touch targets).
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onReadAll, enabled = hasUnread, modifier = Modifier.heightIn(min = 48.dp).testTag("mark_all_read_btn")) {
                        Text(tr("x_nc_read", lang), fontWeight = FontWeight.Bold, fontSize = Sx.body)
                    }
                    // Clear-all is enabled whenever anything is shown, whether or not it has been
                    // read.
                    TextButton(onClick = onClearAll, enabled = display.isNotEmpty(), colors = ButtonDefaults.textButtonColors(contentColor = Sx.red), modifier = Modifier.heightIn(min = 48.dp).testTag("clear_all_notifs_btn")) {
                        Text(tr("x_nc_clear", lang), fontWeight = FontWeight.Bold, fontSize = Sx.body)
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The banner only warns, and the list below still renders while alerts are
                // disabled.
                if (!alertsEnabled) SxBanner(tr("x_nc_off", lang), BannerKind.AMBER, tag = "nc_off")
                if (display.isEmpty()) {
                    Column(modifier = Modifier.fillMaxWidth().padding(24.dp).weight(1f, false), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                        Text(tr("x_nc_empty", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, fontSize = Sx.body, modifier = Modifier.testTag("nc_empty"))
                        Text(tr("x_nc_empty_s", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.small, textAlign = TextAlign.Center)
                    }
                } else {
                    // weight(1f, false) lets the list take up to the space left under the 460dp
                    // cap without forcing it to fill, so short lists keep the dialog compact.
                    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, false), verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 6.dp)) {
                        // LazyColumn keys must be unique, so ids must not repeat in the collapsed
                        // list, because collapsing goes by title, message and time rather than by
                        // id. Each row receives the whole list plus its index, not a single alert.
                        items(display.size, key = { display[it].id }) { i -> NotificationItem(display, i, onRead, onDelete, lang) }
                    }
                }
            }
        })
}
