package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.CourierEarningsDashboard
import com.example.ui.components.CourierEarningsTiles
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import com.example.ui.components.VehiclePicker
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.ShowOverlay
import com.example.ui.viewmodel.DeliveryViewModel

// ── Earnings: KPI tiles, dashboard and reset with confirmation ──
@Composable private fun EarningsPage(d: AccountData, viewModel: DeliveryViewModel) {
    val lang = d.lang
    // The dialog is shown only while this flag is true. It survives recomposition but not this
    // page leaving composition.
    val confirmReset = remember { mutableStateOf(false) }
    CourierEarningsTiles(d.earnings, d.deliveriesToday, d.driver.rating, lang)
    // Dashboard input: this driver's delivered jobs and the count of their cancelled ones.
    val __myDone = d.requests.filter { it.driverId == d.driver.id && it.status == "DELIVERED" }
    // Both filters match this driver's id and an exact status string. Jobs of other drivers, and
    // other statuses, are excluded.
    val __cancelled = d.requests.count { it.driverId == d.driver.id && it.status == "CANCELLED" }
    CourierEarningsDashboard(__myDone, __cancelled, d.driver.rating, d.earnings.wallet, lang, Modifier.fillMaxWidth())
    CourierButton(Translations.get("c_reset_earnings", lang), { confirmReset.value = true },
        modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Warn, icon = CourierIcons.close, withIcon = true, textKey = "reset_earnings_btn")
    if (confirmReset.value) {
        ShowOverlay {
            // Confirming zeroes both today's and total earnings and clears the ledger. Both
            // confirm and dismiss reset the flag, which removes the overlay.
            ConfirmDialog(Translations.get("c_reset_title",lang), Translations.get("c_reset_body",lang),
            Translations.get("c_reset_yes",lang), Translations.get("c_reset_no",lang), btn = CourierBtn.Warn,
                onConfirm = {
                    viewModel.updateDriver(d.driver.copy(earningsToday = 0.0, earningsTotal = 0.0))
                    // Clear the per-job earnings ledger as well.
                    viewModel.clearEarningsLedger();
                    confirmReset.value = false
                }, onDismiss = { confirmReset.value = false }, testTag = "reset_dialog")
        }
    }
}

// ── Vehicle type: pending-change banner + picker ──
@Composable private fun VehiclePage(d: AccountData, onPick: (com.example.data.model.VehicleType) -> Unit) {
    val lang = d.lang
    val pending = d.pendingVehicle
    // The banner appears only while a change is pending. Its title names the requested vehicle and
    // its body names the approved one.
    if (pending != null) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CourierColors.amberSoft).padding(14.dp).testTag("vehicle_pending"),
        ) {
            Text("⏳ ${fmt(Translations.get("c_vehicle_pending", lang), Translations.get(pending.labelKey, lang))}", color = CourierColors.amber, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 23.sp)
            Text(fmt(Translations.get("c_vehicle_pending_body", lang), Translations.get(d.approvedVehicle.labelKey, lang)), modifier = Modifier.padding(top = 4.dp), color = CourierColors.ink, fontSize = 16.sp, lineHeight = 22.sp)
        }
    }
    Text(Translations.get("c_vehicle_hint", lang), color = CourierColors.muted, fontSize = 16.sp, lineHeight = 22.sp)
    // The picker preselects the pending vehicle while a change is awaiting approval, so it shows
    // the latest request rather than the approved vehicle.
    VehiclePicker(pending ?: d.approvedVehicle, lang, onSelect = onPick)
}
