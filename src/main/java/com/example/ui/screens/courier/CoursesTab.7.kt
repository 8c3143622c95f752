package com.example.ui.screens.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.fmt

// Header row content: vehicle subtitle (weighted) plus the online/offline pill.
@Composable
private fun RowScope.CoursesHeaderContent(model: CoursesTabModel, lang: String) {
    // Weight gives the subtitle the leftover width, so the pill keeps its natural size.
    Text(
        fmt(
            Translations.get("c_jobs_sub", lang),
            model.vehicle.emoji + " " + Translations.get(model.vehicle.labelKey, lang),
        ),
        modifier = Modifier.weight(1f),
        color = CourierColors.Muted,
        fontSize = 15.sp,
        lineHeight = 20.sp,
    )
    Text(
        (if (model.online) "\u25cf " else "\u25cb ") +
            Translations.get(if (model.online) "c_online_pill" else "c_offline_pill", lang),
        modifier = Modifier.testTag("courses_online_pill"),
        color = if (model.online) CourierColors.Green else CourierColors.Muted,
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
    // Blocked and accept-error bands sit above the online check, so they show while offline too.
    model.blockedNotice?.let { n -> item(key = "blocked") { BlockedBand(n, lang, onCallCompos) } }
    model.acceptErrorText?.let { e -> item(key = "accept_error") { AcceptErrorBand(e, lang, onDismissError) } }

    if (!model.online) {
        // While offline this card replaces the feed and every notice below.
        item(key = "offline") { OfflineCard(lang, onGoOnline) }
    } else {
        // Spinner only before the first completed load; once loaded is true, a refresh keeps the
        // current list visible instead of replacing it.
        val refreshingFirst = feed.loading && !feed.loaded
        when {
            refreshingFirst -> item(key = "loading") { LoadingRow(lang) }
            // Error card only when both lists are empty; if either still has jobs, those stay on
            // screen after a failed refresh.
            feed.failed && shown.isEmpty() && feed.ldJobs.isEmpty() ->
                item(key = "failed") { FeedErrorCard(lang, onRetry) }
            // Long-distance jobs alone are enough to skip this card and render the lists.
            shown.isEmpty() && feed.ldJobs.isEmpty() ->
                item(key = "empty") { EmptyCard(lang) }
            else -> {
                // Standard feed, keyed so items diff in place.
                items(
                    shown, key = { jobKey(it) },
                ) { j -> JobCard(j, lang, nowMs, feed, model, onAccept, onCounter, onOpenActive, pulse) }
                // Long-distance jobs from the feed.
                items(
                    feed.ldJobs, key = { ldJobKey(it) },
                ) { j -> LdJobCard(j, lang, nowMs, feed, model, onAccept, onCounter, onOpenActive, pulse) }
            }
        }
        // Count of jobs not suited to the current vehicle.
        val nfv = notForVehicle(feed, model.vehicle)
        // A zero count adds no item, so no empty notice takes up a row.
        if (nfv > 0) {
            item(key = "nfv") { NotForVehicleNotice(nfv, lang, onChangeVehicle) }
        }
        // Count of jobs outside the courier's radius.
        val ooz = outOfZone(feed, model.vehicle, model.radiusKm)
        if (ooz > 0) item(key = "ooz") { OutOfZoneNotice(ooz, model, lang) }
        // Long-distance enabled but blocked for this courier.
        if (model.ldEnabled && model.ldBlock != null) {
            item(key = "ldblock") { LdBlockNotice(model, lang, onChangeVehicle) }
        }
    }
}
