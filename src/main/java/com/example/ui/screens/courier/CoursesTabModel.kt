package com.example.ui.screens.courier

import com.example.data.model.LongDistance
import com.example.data.model.VehicleType

/** What the Jobs tab shows around the feed: the courier's state and the bands above the list. */
data class CoursesTabModel(
    val lang: String,
    val online: Boolean,
    val vehicle: VehicleType,
    val radiusKm: Double,
    /** Push paused by support: the paused band shows. */
    val paused: Boolean = false,
    /** Text of the blocked-courier band, null when not blocked. */
    val blockedNotice: String? = null,
    /** Text of the failed-accept band, null when none. */
    val acceptErrorText: String? = null,
    val ldEnabled: Boolean = false,
    /** Why long-distance jobs are closed to this courier, null when open. */
    val ldBlock: LongDistance.CourierBlock? = null,
)

/** Per-card state of one job card in the feed. */
data class JobCardState(
    val lang: String,
    val nowMs: Long,
    /** When the feed was fetched; offer countdowns run from here. */
    val fetchedAtMs: Long,
    /** Arrived since the last look: the card flashes and shows the "posted" pill. */
    val isNew: Boolean,
    /** The accept for this card is being sent. */
    val sending: Boolean,
    /** The courier already holds a job: the button opens it instead of accepting. */
    val busyWithJob: Boolean,
    /** Accepting is closed (blocked courier, or another accept in flight). */
    val blocked: Boolean,
)
