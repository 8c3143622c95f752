/*
 * Refreshes the sender account from the view model's registered phone and name input, but only
 * while registered.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.State
import com.example.ui.viewmodel.DeliveryViewModel

internal suspend fun senderRefreshEffect(
    account: SenderAccountState,
    viewModel: DeliveryViewModel,
    registered: State<Boolean>
) {
    if (registered.value) {
        // Phone and name are read again on each call.
        account.refresh(viewModel, viewModel.registeredSenderPhone(), viewModel.senderNameInput.value)
    }
}
