package com.example.ui.viewmodel

import com.example.api.CourierJobsApi

internal suspend fun DeliveryViewModel.completeDeliveryLambda(bId: Long) {
    // Forwards bId unchanged and changes no local state.
    CourierJobsApi.complete(bId)
}
