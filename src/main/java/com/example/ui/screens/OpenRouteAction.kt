package com.example.ui.screens

import android.content.Context

import com.example.data.model.DeliveryRequest
import com.example.ui.util.openRouteInMaps

private class OpenRouteAction(
    private val context: Context,
    private val activeJob: DeliveryRequest
) : () -> Unit {
    override fun invoke() {
        // Addresses and coordinates go in pickup-then-dropoff order, which must match the
        // parameter order of openRouteInMaps.
        openRouteInMaps(
            context,
            activeJob.pickupAddress,
            activeJob.dropoffAddress,
            activeJob.pickupLat,
            activeJob.pickupLng,
            activeJob.dropoffLat,
            activeJob.dropoffLng
        )
    }
}
