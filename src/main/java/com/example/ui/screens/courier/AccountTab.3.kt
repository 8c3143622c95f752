package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.LtrText

/**
 * The test tags on the card, name and phone are what UI tests look up, so renaming them breaks
 * those lookups.
 */
@Composable
private fun IdentityCard(d: AccountData) {
    // Clip comes before background so the white fill follows the 18dp corners, and the border
    // reuses the same shape so the outline matches. Padding is applied last, so the content sits
    // inside the border.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(
                1.dp, CourierColors.line, RoundedCornerShape(
                    18.dp
                )
            ).padding(14.dp).testTag(
                "identity_card"
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Round avatar showing the driver's initials
        Box(
            modifier = Modifier.size(56.dp).clip(CircleShape)
                .background(Color(0xFF21005D)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = CourierRules.initials(d.driver.name),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column only the width left after the 56dp avatar and 14dp spacer,
        // so long names wrap instead of pushing past the card edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = d.driver.name, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                color = CourierColors.ink, lineHeight = 24.sp,
                modifier = Modifier.testTag("identity_name"),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The label ends with " · " so it reads as a separator before the phone number
                // that follows.
                Text(
                    text = "${d.approvedVehicle.emoji} ${
                        Translations.get(
                            d.approvedVehicle.labelKey,
                            d.lang
                        )
                    } · ",
                    fontSize = 16.sp, color = CourierColors.muted, lineHeight = 20.sp,
                )
                LtrText(
                    d.driver.phone, modifier = Modifier.testTag("identity_phone"),
                    fontSize = 16.sp, weight = FontWeight.Normal, color = CourierColors.muted,
                )
            }
        }
    }
}
