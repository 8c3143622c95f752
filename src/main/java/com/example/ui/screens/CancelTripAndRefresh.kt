/*
 * Cancels a long-distance trip for a driver and reports the outcome through Compose state the
 * caller owns: the error, the refresh counter and the in-progress flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdTrip
import com.example.api.LongDistanceApi
import com.example.api.ldError
import com.example.data.model.DriverProfile

/** Cancels a trip; on success clears the error and bumps the refresh counter. */
internal suspend fun cancelTripAndRefresh(
    trip: LdTrip,
    driver: DriverProfile,
    error: MutableState<LdError?>,
    refresh: MutableState<Int>,
    cancelling: MutableState<Boolean>
) {
    val out = LongDistanceApi.cancelTrip(trip.id, driver.phone)
    if (out.isSuccess) { error.value = null; refresh.value = refresh.value + 1 }
    out.onFailure { error.value = it.ldError }
    // Reset on both outcomes, after the call has returned.
    cancelling.value = false
}
