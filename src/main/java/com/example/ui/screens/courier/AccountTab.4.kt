package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons

// Online toggle card for the courier: status texts, a switch, and a "go online"
// button shown while the courier is offline.
@Composable
private fun OnlineToggle(d: AccountData, onToggle: (Boolean) -> Unit) {
    // Only the exact, case-sensitive string "ONLINE" counts as online; any other status shows the
    // offline texts and the go-online button.
    val on = d.driver.status == "ONLINE"

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Tapping anywhere on the card also toggles, passing the opposite of the current status,
        // so it behaves like the switch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(if (on) CourierColors.greenSoft else Color.White)
                .border(1.dp, if (on) CourierColors.greenLine else CourierColors.line, RoundedCornerShape(18.dp))
                .clickable(role = Role.Switch) { onToggle(!on) }
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .testTag("online_card"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the texts fill the spare width, keeping the switch at the end.
            Column(Modifier.weight(1f)) {
                Text(
                    Translations.get(if (on) "c_online_on" else "c_online_off", d.lang),
                    color = if (on) CourierColors.green else Color(0xFF2B3140),
                    fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 22.sp,
                    modifier = Modifier.testTag("online_title"),
                )
                Text(
                    Translations.get(if (on) "c_online_on_sub" else "c_online_off_sub", d.lang),
                    color = CourierColors.muted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp,
                )
            }
            // The switch holds no state of its own: checked comes from the driver status, so it
            // snaps back unless onToggle leads to a new status in d.
            Switch(
                checked = on, onCheckedChange = onToggle,
                modifier = Modifier.testTag("courier_online_switch"),
                colors = SwitchDefaults.colors(checkedTrackColor = CourierColors.green),
            )
        }
        // This button always asks for online, never offline, and disappears once the status
        // becomes "ONLINE".
        if (!on) CourierButton(Translations.get("c_go_online", d.lang), { onToggle(true) }, Modifier.fillMaxWidth(),
            icon = CourierIcons.zap, testTag = "account_go_online")
    }
}
