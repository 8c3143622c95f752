package com.example.ui.screens.courier

import com.example.api.CourierCommission
import com.example.api.DeliveryExtras
import com.example.api.LdInfo
import com.example.data.model.DeliveryRequest

// ─── The snapshot every card draws from ──────────────────────────────────────

/** One in-flight job, with everything the cards need already resolved. */
data class ActiveJobView(
    val job: DeliveryRequest,
    val extras: DeliveryExtras?,
    val step: CourierRules.Step,
    val ld: LdInfo?,
    val commission: CourierCommission?,
    val senderKind: CourierRules.SenderKind,
    val senderRating: Double?,
    val recipientName: String,
    val recipientPhone: String?,
    /** Estimated arrival in minutes. */
    val etaMinutes: Int?,
    val nowMs: Long,
) {
    /**
     * Prefers the backend id and falls back to the local id only when backendId is null.
     */
    val serverNo: Long get() = job.backendId ?: job.id

    // The local order (Room entity) carries no cash-on-delivery amount, so none is collected here.
    val plan: CourierRules.CollectPlan get() = CourierRules.collectPlan(job.price, null, extras)

    /**
     * A blank sender phone becomes null, so callers check for null only.
     */
    val senderPhone: String? get() = extras?.senderPhone?.takeIf { it.isNotBlank() }

    /** What the courier actually keeps from this job. */
    val net: Double get() = commission?.netOf(job.price) ?: job.price

    val fragile: Boolean get() = CourierRules.isFragile(extras, job.parcelType)
    /**
     * Either resolved LD info or the job's own option alone marks it long-distance.
     */
    val isLd: Boolean get() = ld != null || job.deliveryOption == "LongDistance"
    val isMeal: Boolean get() = CourierRules.isMeal(job.parcelType)

    /**
     * These are getters, so each read runs splitAddress again.
     */
    val pickup: CourierRules.AddressParts get() = CourierRules.splitAddress(job.pickupAddress)
    val dropoff: CourierRules.AddressParts get() = CourierRules.splitAddress(job.dropoffAddress)
}
