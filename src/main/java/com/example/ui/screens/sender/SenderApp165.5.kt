package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.ParcelType
import com.example.ui.viewmodel.DeliveryViewModel

/** Mode courant : false = colis · true = transport. */
internal fun createTransportMode() = mutableStateOf(false)

private fun switchToParcel(vm: DeliveryViewModel, transportMode: MutableState<Boolean>) {
    transportMode.value = false
    // Parcel mode always clears the person count to 0, so a count left from transport mode does
    // not carry over.
    vm.senderNbPersons.value = 0
    // Resync du type si on quitte un véhicule
    if (vm.senderParcelType.value.isPersonTransport()) {
        vm.parcelType = ParcelType.DEFAULT
    }
}

/**
 * Entering transport always overwrites the type with the scooter, even if another vehicle was
 * chosen before.
 */
private fun switchToTransport(vm: DeliveryViewModel, transportMode: MutableState<Boolean>) {
    transportMode.value = true
    // Véhicule par défaut : Scooter
    vm.parcelType = ParcelType.PERSON_SCOOTER
    // Transport mode needs at least one person: 0 becomes 1, and a count already set is kept.
    if (vm.senderNbPersons.value == 0) vm.senderNbPersons.value = 1
}

@Composable
fun SenderBottomBar(tab: String, trackBadge: Int, foodBadge: Int, lang: String, onSelect: (String) -> Unit) {
    Surface(
        modifier = Modifier.testTag("sender_bottom_bar"),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 12.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // The send tab always passes 0, so it never shows a badge; equal weights split the
            // width three ways.
            BarItem("send",  tr("x_nav_send", lang),  tab == "send",  0,         Modifier.weight(1f), onSelect) { c -> sendIcon(c) }
            BarItem("track", tr("x_nav_track", lang), tab == "track", trackBadge, Modifier.weight(1f), onSelect) { c -> trackIcon(c) }
            BarItem("food",  tr("x_nav_food", lang),  tab == "food",  foodBadge,  Modifier.weight(1f), onSelect) { c -> foodIcon(c) }
        }
    }
}
