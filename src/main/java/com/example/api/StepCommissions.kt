package com.example.api

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

/**
 * Dernière commission relevée par tâche. Valeur en mémoire seulement
 * (vie du processus), retirée à la lecture.
 */
object StepCommissions {
    private val last = ConcurrentHashMap<Long, CourierCommission>()

    fun record(jobId: Long, body: String?) {
        // A later valid body replaces the entry for this job; a null or unparseable body leaves it
        // as is.
        val json = runCatching { JSONObject(body.orEmpty()) }.getOrNull() ?: return
        parseCourierCommission(json)?.let { last[jobId] = it }
    }

    /** Retire (et efface) la commission notée pour [jobId], ou null. */
    fun take(jobId: Long): CourierCommission? = last.remove(jobId)
}
