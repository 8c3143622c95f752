/*
 * Keeps the courier's job feed as Compose state and refreshes it through reload. Each reload first
 * claims at most one offer the courier has won, then fetches pending jobs and splits them into a
 * nearby list and a long-distance list. Only nearby jobs that pass CourierFeedRules.visible are
 * compared with the seenIds baseline to flag and announce new ones. Env settings are read on every
 * reload, so a change takes effect on the next call. Between reloads, remove and withOffer patch
 * both lists in place.
 */
package com.example.ui.screens.courier

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.api.CourierFeedRules
import com.example.api.CourierJobsApi
import com.example.api.MyOffer
import com.example.api.MyOfferWithJob
import com.example.api.NetworkJob
import com.example.api.OffersApi
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.util.NotificationDedup
import com.example.util.NotificationSound
import com.example.util.Notifier

/**
 * Holds the courier feed: the job lists, the main feed's loading /
 * failure / refresh-time flags and the shared [Env] settings.
 */
class CourierFeedState {
    class Env {
        @Volatile var busy: Boolean = false
        @Volatile var busyOnlyLongDistance: Boolean = false
        @Volatile var vehicle: VehicleType = VehicleType.DEFAULT
        @Volatile var areaRadiusKm: Double = 15.0
        @Volatile var lang: String = "fr"
        @Volatile var courierName: String = ""
        @Volatile var courierPhone: String = ""
        /**
         * Receives the job of each newly claimed chosen offer, before its sound and notification.
         */
        @Volatile var onWon: (NetworkJob) -> Unit = {}
    }

    val env = Env()

    var jobs           by mutableStateOf<List<NetworkJob>>(emptyList())
    var ldJobs         by mutableStateOf<List<NetworkJob>>(emptyList())
    var loaded         by mutableStateOf(false)
    var loading        by mutableStateOf(true)
    var failed         by mutableStateOf(false)
    var fetchedAtMs    by mutableStateOf(System.currentTimeMillis())
    /**
     * Ids flagged as new since the baseline. Reload trims this set to ids that are still visible.
     */
    var newIds         by mutableStateOf<Set<Long>>(emptySet())
    var courierPoint   by mutableStateOf<Pair<Double, Double>?>(null)
    var sendingOfferFor by mutableStateOf<Long?>(null)
    var busyId         by mutableStateOf<Long?>(null)

    // Lifetime taken-offer set — see takeChosenOffers().
    private var takenOfferIds: Set<Long> = emptySet()
    /**
     * Null means no baseline yet, so the next successful reload records every visible id without
     * ringing.
     */
    private var seenIds: Set<Long>? = null

    /**
     * After this, the next successful reload rebuilds the baseline silently, so jobs already
     * listed are not announced as new.
     */
    fun restartBaseline() { seenIds = null; newIds = emptySet() }

    fun remove(id: Long) {
        jobs   = jobs.filter { it.id != id }
        ldJobs = ldJobs.filter { it.id != id }
    }

    /**
     * Also bumps fetchedAtMs, so the refresh time reflects this local change.
     */
    fun withOffer(id: Long, offer: MyOffer) {
        jobs   = jobs.map   { if (it.id == id) it.copy(myOffer = offer) else it }
        ldJobs = ldJobs.map { if (it.id == id) it.copy(myOffer = offer) else it }
        fetchedAtMs = System.currentTimeMillis()
    }

    private suspend fun takeChosenOffers(context: Context) {
        // A busy courier is skipped unless they accept only long-distance work, in which case
        // onlyLongDistance keeps just long-distance offers.
        if (env.busy && !env.busyOnlyLongDistance) return
        val onlyLongDistance = env.busy
        val o = OffersApi.mine(
            phone = env.courierPhone,
            longDistance = true,
        )
        o.onSuccess { chosen ->
            chosen.filter {
                // take(1) claims at most one chosen offer per call, and any other waits for a
                // later reload. Claimed ids go into takenOfferIds, which only grows, so one offer
                // never fires onWon twice.
                it.offer.status == "CHOSEN" &&
                    it.offer.id !in takenOfferIds &&
                    (!onlyLongDistance || it.job.isLongDistance)
            }.take(1).forEach { mine ->
                takenOfferIds = takenOfferIds + mine.offer.id
                env.onWon(mine.job)
                NotificationSound.play(context, "OFFER_CHOSEN", courier = true)
                Notifier.notify(
                    context,
                    Translations.get("offer_won_title", env.lang),
                    fmt(Translations.get("offer_won_body", env.lang),
                        mine.job.pickup, mine.job.dropoff, mine.offer.amount.toInt()),
                    courier = true,
                    type   = "OFFER_CHOSEN"
                )
            }
        }
    }

    suspend fun reload(context: Context, manual: Boolean = false) {
        // Only a manual refresh shows loading and clears a prior failure. Background reloads
        // change neither flag until they finish.
        if (manual) { loading = true; failed = false }
        // Runs before the job fetch and does not depend on whether that fetch succeeds.
        takeChosenOffers(context)

        val point = courierPoint
        val o = CourierJobsApi.fetchPending(
            courierPhone = env.courierPhone,
            longDistance = true,
            lat = point?.first,
            lng = point?.second,
            vehicle = env.vehicle.id,
        )
        o.onSuccess { allJobs ->
            val near = allJobs.filterNot { it.isLongDistance }
            // Long-distance jobs are stored without the visibility filter and are never flagged as
            // new.
            ldJobs = allJobs.filter { it.isLongDistance }
            fetchedAtMs = System.currentTimeMillis()

            val fresh = CourierFeedRules.visible(near, env.vehicle, point, env.areaRadiusKm)
            val freshIds = fresh.map { it.id }.toSet()
            val prev = seenIds
            when {
                prev == null -> seenIds = freshIds
                else -> {
                    // For example, prev {1,2} and fresh {2,3} give added {3}, so newIds gains 3
                    // and seenIds becomes {1,2,3}. Id 1 stays in seenIds, so it is not new again
                    // if it reappears.
                    val added = freshIds - prev
                    if (added.isNotEmpty() && !env.busy) {
                        newIds = newIds + added
                        ring(context, fresh, added)
                    }
                    // Added ids are recorded even while busy, so jobs that appear during a busy
                    // spell are never announced later.
                    seenIds = prev + added
                }
            }
            // Drops new-flags for jobs that are no longer visible.
            newIds = newIds.intersect(freshIds)
            jobs = near
            loaded = true; loading = false; failed = false
        }
        o.onFailure {
            loading = false
            // A failed background reload after data was shown keeps the old lists and sets no
            // error flag.
            if (manual || !loaded) failed = true
        }
    }

    /**
     * Plays one sound and posts a single notification with the count of
     * newly seen jobs, skipping ids that were notified recently.
     */
    private fun ring(context: Context, shown: List<NetworkJob>, fresh: Set<Long>) {
        // Ids that NotificationDedup reports as recently shown are dropped. The rest are noted
        // before the empty check.
        val newlyRung = fresh.filterTo(mutableSetOf()) { jobId ->
            !NotificationDedup.recentlyShown(
                "NEW_JOB", jobId, courier = true
            )
        }
        newlyRung.forEach {
            NotificationDedup.note("NEW_JOB", it, courier = true)
        }
        if (newlyRung.isEmpty()) return

        NotificationSound.play(context, courier = true)
        val n = newlyRung.size
        val lang = env.lang
        val title = if (n > 1) fmt(Translations.get("c_ring_n", lang), n)
                    else Translations.get("c_ring_1", lang)
        // Builds one line per rung job and appends the cash-on-delivery amount when it is
        // positive. The whole body is then cut to 220 characters, which can split a line.
        val body = shown.filter { it.id in newlyRung }
            .joinToString("\n") {
                "${it.pickup} ➔ ${it.dropoff} · ${courierMoney(it.price, lang)}" +
                    if ((it.codAmount ?: 0.0) > 0.0) " · 💵 ${courierMoney(it.codAmount ?: 0.0, lang)}" else ""
            }
            .take(220)
        Notifier.notify(context, title, body, courier = true,
            type = "NEW_JOB")
    }
}
