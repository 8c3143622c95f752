package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import com.example.api.FoodOrderInfo
import com.example.api.FoodOrdersApi

/** Cancel the order, then pull a fresh snapshot. */
private suspend fun cancelFoodOrder(
    orderId: Long,
    customerPhone: String,
    order: MutableState<FoodOrderInfo?>,
    cancelling: MutableState<Boolean>,
) {
    // The cancel result is not checked; the reload below shows whatever status the server reports.
    FoodOrdersApi.cancel(orderId, customerPhone)
    // If the reload returns null, the previous snapshot stays.
    foodOrderLoad(orderId, customerPhone)?.let { applyStatus(order, it) }
    setCancel(cancelling, false)
}
