package com.example.ui.viewmodel

import com.example.api.CourierJobsApi
import kotlinx.coroutines.CoroutineScope

/** Submits a courier rating to the backend; the result is ignored. */
private class RateCourierCoroutine(
    private val bId: Long,
    private val rating: Int
) {
    suspend fun invoke(scope: CoroutineScope) {
        // The returned value is not inspected, so the caller sees no outcome.
        CourierJobsApi.rateCourier(bId, rating)
    }
}
