/*
 * Suspends until the view model publishes the parsed settings, then records the outcome in two
 * Compose states for the UI to show.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.AdminSettings
import com.example.ui.viewmodel.DeliveryViewModel

internal suspend fun publishTariffs(
    viewModel: DeliveryViewModel,
    token: String,
    parsedSettings: AdminSettings,
    tariffPublishOk: MutableState<Boolean>,
    tariffPublishMsg: MutableState<String>
) {
    val ok = viewModel.publishTariffs(token, parsedSettings)
    // The flag and the message are both derived from the same result, so they stay consistent.
    tariffPublishOk.value = ok
    tariffPublishMsg.value = if (ok)
        "✓ Published — all sender apps now use these tariffs."
    else
        "Publish failed — check the connection and try again."
}
