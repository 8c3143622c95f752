package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import com.example.api.FoodOrderInfo
import com.example.api.FoodOrdersApi

/** Cancel the order, then pull a fresh snapshot. */
internal suspend fun cancelFoodOrder(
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

/** A fresh snapshot of the order, or null when it cannot be read. */
internal suspend fun foodOrderLoad(orderId: Long, customerPhone: String): FoodOrderInfo? =
    FoodOrdersApi.order(orderId, customerPhone).getOrNull()

internal fun applyStatus(order: MutableState<FoodOrderInfo?>, fresh: FoodOrderInfo) { order.value = fresh }

internal fun setCancel(cancelling: MutableState<Boolean>, value: Boolean) { cancelling.value = value }
