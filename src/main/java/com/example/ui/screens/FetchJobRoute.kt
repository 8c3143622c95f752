package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.ui.util.RoadRoute
import com.example.ui.util.fetchRoadRoute

// Road route for the active job (pickup -> dropoff), fetched only while none is stored yet.
private suspend fun fetchJobRoute(
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    jobRouteState: MutableState<RoadRoute?>
) {
    // Once a route is stored, it is never fetched again, and a missing point skips fetching
    // entirely.
    if (pickupPoint != null && dropoffPoint != null && jobRouteState.value == null) {
        jobRouteState.value = fetchRoadRoute(pickupPoint, dropoffPoint)
    }
}
