package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import com.example.ui.viewmodel.DeliveryViewModel

/** Awaits the manual reach before advancing; continues only once both locations are chosen
 * and the city form is not blocked. */
internal suspend fun advanceOnReach(vm: DeliveryViewModel, onContinue: () -> Unit, advancing: MutableState<Boolean>) {
    advancing.value = true
    vm.awaitReach()
    advancing.value = false
    // The flags are read after the wait, so a choice cleared during it stops the advance.
    if (vm.dropoffChosen.value && vm.pickupChosen.value && vm.cityReach().let { !it.blocksCityForm || (it as? com.example.data.model.ReachState.OtherWilaya)?.ldEnabled == true }) onContinue()
}
