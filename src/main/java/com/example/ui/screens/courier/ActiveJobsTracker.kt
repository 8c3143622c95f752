package com.example.ui.screens.courier

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.example.data.model.DeliveryRequest

class ActiveJobsTracker {

    enum class Kind { DONE, CANCELLED }
    data class Ended(val localId: Long, val kind: Kind, val deletedBySupport: Boolean = false)

    /**
     * Jobs that ended during this session, oldest first. Cancelled entries are
     * flagged [Ended.deletedBySupport] when support deleted them.
     */
    var ended by mutableStateOf<List<Ended>>(emptyList())
        private set

    // Active set seen at the previous observe() call — used to detect jobs that left it.
    private var lastActive: Set<Long> = emptySet()

    /**
     * Reconcile [requests] against the previously-active set: any job of this driver
     * that left it is recorded as Done (DELIVERED) or Cancelled (CANCELLED).
     * Cancelled ones are flagged as support-deleted if their id is in [deletedBySupport].
     */
    fun observe(
        requests: List<DeliveryRequest>,
        driverId: Long,
        deletedBySupport: Set<Long> = emptySet(),
    ) {
        val active = CourierRules.activeJobs(requests, driverId).map { it.id }.toSet()
        // On the first call, and after clear(), lastActive is empty, so jobs already ended are
        // never reported.
        for (id in lastActive - active) {
            // Jobs missing from requests or now held by another driver are skipped, and statuses
            // other than DELIVERED or CANCELLED record nothing.
            val r = requests.firstOrNull { it.id == id && it.driverId == driverId } ?: continue
            when (r.status) {
                "DELIVERED" -> add(Ended(id, Kind.DONE))
                "CANCELLED" ->
                    add(Ended(id, Kind.CANCELLED, deletedBySupport = id in deletedBySupport))
            }
        }
        // Updated even for skipped ids, so a job that left without an outcome is never
        // reconsidered.
        lastActive = active
    }

    /** Mark a job the courier finished as Done. */
    fun markDone(localId: Long) = add(Ended(localId, Kind.DONE))

    /** Courier dismisses an ended card. */
    fun dismiss(localId: Long) {
        // add() only checks the current list, so a dismissed id can be recorded again by
        // markDone().
        ended = ended.filterNot { it.localId == localId }
    }

    fun clear() {
        ended = emptyList()
        lastActive = emptySet()
    }

    private fun add(e: Ended) {
        // Keep one entry per job; the first recorded outcome wins.
        if (ended.none { it.localId == e.localId }) ended = ended + e
    }

    /** Selected active job, falling back to the first. Null when nothing is active. */
    fun pick(active: List<DeliveryRequest>): DeliveryRequest? =
        active.firstOrNull { it.id == selectedId } ?: active.firstOrNull()

    /** Local order id the courier has selected. */
    var selectedId by mutableStateOf<Long?>(null)
}
