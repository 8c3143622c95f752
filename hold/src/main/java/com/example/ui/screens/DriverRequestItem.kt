/*
 * Draws one delivery request of a lazy list as a rounded elevated card, with the shared
 * request-card body inside it. The constructor holds the request list, view model, language,
 * context, scope and state holders once. Each call of invoke looks up a request by index and hands
 * all of these to DriverRequestCardContent. Because the same holders go to every item, all cards
 * share one strategy-loading flag, strategy text, rating target and cancel id.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value is captured once per instance, and the same instances are reused for
 * each index that invoke is given.
 */
class DriverRequestItem(
    private val items: List<DeliveryRequest>,
    private val viewModel: DeliveryViewModel,
    private val lang: String,
    private val context: Context,
    private val privacySettings: State<com.example.data.model.PrivacySettings?>,
    private val coroutineScope: CoroutineScope,
    private val activeDriver: DriverProfile?,
    private val isStrategyLoading: MutableState<Boolean>,
    private val aiStrategyText: MutableState<String?>,
    private val rateSenderReq: MutableState<DeliveryRequest?>,
    private val cancelJobId: MutableState<Long?>
) {
    // Item of the driver's request list: one elevated card per request
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie in 0 until items.size, or the list lookup throws
        // IndexOutOfBoundsException.
        val req = items[index]
        // The card fills the row width and has 16dp corners.
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp)
        ) {
            // The Context held here is passed on under the parameter name androidContext.
            DriverRequestCardContent(
                req = req,
                viewModel = viewModel,
                lang = lang,
                androidContext = context,
                privacySettings = privacySettings,
                coroutineScope = coroutineScope,
                activeDriver = activeDriver,
                isStrategyLoading = isStrategyLoading,
                aiStrategyText = aiStrategyText,
                rateSenderReq = rateSenderReq,
                cancelJobId = cancelJobId
            )
        }
    }

}
