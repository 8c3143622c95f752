package com.example.ui.screens.sender

import com.example.api.DeliveryExtras
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

/** Inputs the hero composer needs beyond the order itself. */
data class HeroInput(
    val order: DeliveryRequest,
    val extras: DeliveryExtras?,
    val lang: String,
    val nowMs: Long,
    val waitedMin: Int = 0,
    /** The pending resolution timeline. */
    val timing: DeliveryViewModel.DeliveryTiming? = null,
    /** Live distance still to cover, in km. */
    val remainingKm: Double? = null,
    val longDistance: Boolean = false,
    val withdrawn: Boolean = false,
    // Terminal tails
    val cancelledByMe: Boolean = false,
    val deletedBySupport: Boolean = false,
    val negotiable: Boolean = false,
)
