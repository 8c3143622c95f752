/*
 * Sends a courier status change to the admin API and updates shared Compose state: success reloads
 * the courier list, while failure stores the error message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminApi
import com.example.api.AdminCourier
import kotlinx.coroutines.CoroutineScope

internal suspend fun courierApprovalAction(
    adminToken: String,
    courier: AdminCourier,
    action: String,
    busyId: MutableState<Long?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    couriers: MutableState<List<AdminCourier>>,
) {
    val result = AdminApi.setCourierStatus(adminToken, courier.id, action)
    result.onSuccess {
        // busyId is cleared on both outcomes, so no courier stays marked busy after the call.
        busyId.value = null
        courierApprovalsCardReload(adminToken, scope, loading, error, couriers)
    }
    result.onFailure {
        busyId.value = null
        error.value = it.message
    }
}
