package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.api.CourierJobsApi
import com.example.api.NetworkJob
import com.example.util.NotificationSound
import com.example.util.Notifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun NetworkJobsCard(
    lang: String,
    /** If true, the driver is busy with a job: new jobs are still tracked
     *  and listed, but not announced. */
    busyWithJob: Boolean,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    var jobs by remember { mutableStateOf<List<NetworkJob>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var claimingId by remember { mutableStateOf<Long?>(null) }
    /** Tracks which jobs we have already seen once — so we only sound out
     *  once per job and only for jobs that join the list later.  A null
     *  value = watching hasn't started (at least one successful fetch required). */
    var seenIds by remember { mutableStateOf<Set<Long>?>(null) }
    /** Jobs that joined the list after the first fetch and are still in it. */
    var newIds by remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Current position as (latitude, longitude), if known.
    var gpsFix by remember { mutableStateOf<Pair<Double, Double>?>(null) }

    fun reload(showSpinner: Boolean = true) {
        if (showSpinner) {
            // A silent reload leaves any earlier error visible until a fetch succeeds.
            loading = true; error = null
        }
        scope.launch {
            val r = CourierJobsApi.fetchPending()
            r.onSuccess { list ->
                val nowIds = list.map { it.id }.toSet()
                val prev = seenIds
                if (prev == null) {
                    // First fetch — just record, never sound.
                    seenIds = nowIds
                } else {
                    val added = nowIds - prev
                    // While busy with a job the list still updates, but new
                    // jobs are not announced.
                    if (added.isNotEmpty() && !busyWithJob) {
                        // Ids are highlighted only when they are announced; jobs that arrive while
                        // busy stay unmarked.
                        newIds = newIds + added
                        NotificationSound.play(ctx, highPitch = true)
                        val count = added.size
                        val title = when (lang) {
                            "fr" -> if (count > 1) "🛵 $count nouvelles courses !" else "🛵 Nouvelle course !"
                            "ar" -> if (count > 1) "🛵 $count طلبات جديدة!" else "🛵 طلب جديد!"
                            else -> if (count > 1) "🛵 $count new jobs!" else "🛵 New job!"
                        }
                        val body = list
                            .filter { it.id in added }
                            .joinToString("\n") { "${it.pickup} ➔ ${it.dropoff} · ${it.price.toInt()} DA" }
                            .take(220)
                        Notifier.notify(ctx, title, body, wakeScreen = true)
                    }
                    // Ids join seenIds even when busy or silent, so a job that arrived while busy
                    // is never announced later. Ids that left the list stay in seenIds: with prev
                    // {1,2} and now {2,3}, seenIds becomes {1,2,3}, and job 1 coming back is not
                    // announced again.
                    seenIds = prev + added
                }
                // Keep only highlighted ids that are still in the list.
                newIds = newIds.intersect(nowIds)
                jobs = list
                loading = false
                error = null
            }
            // On failure, jobs, seenIds and newIds stay as they were, so the last good list stays
            // on screen.
            r.onFailure { e ->
                // Only surface the error when the spinner was shown.
                if (showSpinner) error = e.message
                loading = false
            }
        }
    }
}
