package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import com.example.ui.viewmodel.DeliveryViewModel

/** Awaits the manual reach after a drop-off pick; continues only once both locations are
 * chosen and the city form is not blocked. */
internal suspend fun pickDropoffAdvance(vm: DeliveryViewModel, onContinue: () -> Unit, advancing: MutableState<Boolean>) {
    advancing.value = true
    vm.awaitReach()
    advancing.value = false
    // The flags are re-read once the reach finishes; both picks and an unblocked city form are
    // required.
    if (vm.dropoffChosen.value && vm.pickupChosen.value && vm.cityReach().let { !it.blocksCityForm || (it as? com.example.data.model.ReachState.OtherWilaya)?.ldEnabled == true }) onContinue()
}
