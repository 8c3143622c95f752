package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.LongDistance
import com.example.ui.components.BalanceDueCard
import com.example.ui.viewmodel.DeliveryViewModel

@Composable
fun SendFlow(vm: DeliveryViewModel, lang: String, requests: List<DeliveryRequest>, chrome: SxChrome,
    snap: SenderAccountState.Snapshot, step: Int, onStep: (Int) -> Unit, onRecheck: () -> Unit,
    modifier: Modifier = Modifier) {
    val ldRules by vm.ldRules.collectAsState()
    val ldForm by vm.ldForm.collectAsState()
    // False while the rules are still null or disabled, so the long-distance variant only appears
    // once rules are loaded, enabled and the route qualifies.
    val ld = ldRules.let { r ->
        r != null && r.enabled && LongDistance.isLongDistance(ldForm.fromWilaya, ldForm.toWilaya) }
    // Whether the customer books a ride instead of sending a parcel; starts on the parcel flow.
    val transportModeState = rememberSaveable { mutableStateOf(false) }
    val transportMode by transportModeState
    Column(modifier = modifier.fillMaxSize()) {
        // A zero balance hides the card, and it only appears on the first step.
        if (step == 0 && snap.balanceDue > 0.0) {
            Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { BalanceDueCard(snap.balanceDue, lang) }
        }
        if (step == 0) {
            // Parcel vs Transport chip — single-select segmented control.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The state holder is passed rather than its value so the handler can update it,
                // and the two chips always show opposite selections.
                SxChip("📦  " + tr("x_svc_parcel", lang), !transportMode, { selectParcel(vm, transportModeState) },
                    Modifier.weight(1f), "svc_parcel")
                SxChip("🧍  " + tr("x_svc_transport", lang), transportMode, { selectTransport(vm, transportModeState) },
                    Modifier.weight(1f), "svc_transport")
            }
        }
        // Any step other than 0, 1 or 2, including negative values, falls through to the review
        // screen.
        when (step) {
            0 -> WhereScreen(vm, lang, requests, chrome, { whereNext(onStep) })
            // Only step 1 depends on the mode; steps 2 and later are shared by parcel and
            // transport bookings.
            1 -> if (transportMode) {
                    PersonTransportScreen(vm, lang, chrome, { transportBack(onStep) }, { transportNext(onStep) })
                } else {
                    WhatScreen(vm, lang, ld, chrome, { whatBack(onStep) }, { whatNext(onStep) })
                }
            2 -> WhoScreen(vm, lang, ld, requests, chrome, { whoBack(onStep) }, { whoNext(onStep) })
            else -> ReviewScreen(vm, lang, ld, chrome, snap, { reviewBack(onStep) }, { reviewEditWhere(onStep) }, { reviewEditWhat(onStep) }, { reviewEditWho(onStep) }, onRecheck)
        }
    }
}
