package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.CourierJobsApi
import com.example.api.NetworkJob
import com.example.util.NotificationSound
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

private suspend fun acceptNetworkJob(
    job: NetworkJob,
    courierName: String,
    courierPhone: String,
    onAccepted: (NetworkJob) -> Unit,
    lang: String,
    busyId: MutableState<Long?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    busyWithJob: Boolean,
    feedContext: Context,
    seenIds: MutableState<Set<Long>>,
    newIds: MutableState<Set<Long>>,
    jobs: MutableState<List<NetworkJob>>,
) {
    // A successful result carrying false means the server refused the job, not that the call
    // failed.
    CourierJobsApi.accept(job.id, courierName, courierPhone)
        .onSuccess { accepted ->
            busyId.value = null
            // The feed reloads after both acceptance and refusal, but not after a failed call. The
            // reload clears the error as it starts, so a refusal set below stays on screen.
            reloadNetworkJobs(scope, loading, error, busyWithJob, feedContext, lang, seenIds, newIds, jobs)
            if (accepted) {
                onAccepted(job)
            } else {
                // Sans motif de refus (lastRefusal), on retombe sur un message
                // générique ("déjà prise").
                error.value = CourierJobsApi.lastRefusal
                    ?: when (lang) {
                        "fr" -> "Course déjà prise par un autre livreur."
                        "ar" -> "تم أخذ الطلب من طرف موصّل آخر."
                        else -> "Job already taken by another courier."
                    }
            }
        }
        .onFailure {
            // busyId is cleared on every outcome, so no job stays marked busy.
            busyId.value = null
            error.value = it.message
        }
}

// Fetches the open jobs again into the card's states. Jobs that joined since the last fetch are
// highlighted and rung for, unless the courier is busy; a failure keeps the last list. The error
// is cleared as the fetch starts, not when it succeeds.
private fun reloadNetworkJobs(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    busyWithJob: Boolean,
    feedContext: Context,
    lang: String,
    seenIds: MutableState<Set<Long>>,
    newIds: MutableState<Set<Long>>,
    jobs: MutableState<List<NetworkJob>>,
) {
    loading.value = true
    error.value = null
    scope.launch {
        CourierJobsApi.fetchPending()
            .onSuccess { list ->
                val nowIds = list.map { it.id }.toSet()
                val added = nowIds - seenIds.value
                if (added.isNotEmpty() && seenIds.value.isNotEmpty() && !busyWithJob) {
                    newIds.value = newIds.value + added
                    NotificationSound.play(feedContext, courier = true)
                }
                seenIds.value = seenIds.value + nowIds
                newIds.value = newIds.value.intersect(nowIds)
                jobs.value = list
            }
            .onFailure { error.value = it.message }
        loading.value = false
    }
}
