/*
 * Builds a trip payload from the driver, the vehicle and the form values, then sends it to create
 * the trip. The outcome goes into Compose state the caller owns.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdPayloads
import com.example.api.LongDistanceApi
import com.example.api.ldError
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType

/** Creates the trip; on success clears the error, calls onDone and bumps the refresh counter. */
internal suspend fun createTripFromForm(
    driver: DriverProfile,
    vehicle: VehicleType,
    f: Int,
    t: Int,
    departure: Long,
    capacity: Int,
    note: String,
    onDone: () -> Unit,
    error: MutableState<LdError?>,
    refresh: MutableState<Int>,
    savingTrip: MutableState<Boolean>
) {
    val out = LongDistanceApi.createTrip(
        LdPayloads.trip(
            driver.phone, driver.name, vehicle.id,
            f, t,
            departure,
            capacity, note
        )
    )
    // On success the error is cleared before onDone runs, and the counter then rises by one, for
    // example from 3 to 4.
    if (out.isSuccess) { error.value = null; onDone(); refresh.value = refresh.value + 1 }
    out.onFailure { error.value = it.ldError }
    // Reset on both outcomes.
    savingTrip.value = false
}
