package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.courierMoney
import com.example.ui.components.earningsCommissionLine
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.mirrorInRtl
import java.util.Locale

/** Earned-money card: green amount + deliveries/commission sub + detail link row. */
@Composable
private fun EarnedCard(d: AccountData, onDetail: () -> Unit) {
    val lang = d.lang
    // listOfNotNull drops a null part, so the " · " separator only appears between parts that are
    // present. If both parts are null, the sub line is an empty string.
    val sub = listOfNotNull(
        CourierRules.deliveriesText(d.deliveriesToday, lang),
        earningsCommissionLine(d.earnings, lang),
    ).joinToString(" · ")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(16.dp)
            .testTag("earned_card"),
    ) {
        // Locale.ROOT keeps the casing the same on every device instead of following the default
        // locale's casing rules.
        Text(
            text = Translations.get("c_earned_today", lang).uppercase(Locale.ROOT),
            color = CourierColors.muted,
            fontSize = 15.sp,
            lineHeight = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = courierMoney(d.earnings.earnedToday, lang),
            modifier = Modifier.padding(top = 4.dp).testTag("earned_amount"),
            fontSize = 34.sp,
            lineHeight = 38.sp,
            color = CourierColors.green,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = sub,
            modifier = Modifier.padding(top = 4.dp).testTag("earned_sub"),
            fontSize = 16.sp,
            lineHeight = 22.sp,
            color = CourierColors.muted,
        )
        // Modifier order matters here. heightIn and clickable come before padding, so the 48dp
        // minimum and the 8dp top gap are both inside the tappable area.
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button, onClick = onDetail)
                .padding(top = 8.dp)
                .testTag("earned_detail"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = Translations.get("c_earned_detail", lang),
                color = CourierColors.primary,
                fontSize = 16.sp,
                lineHeight = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The chevron is decorative because the text beside it already names the action.
            // mirrorInRtl flips it in right-to-left layouts.
            Icon(
                imageVector = CourierIcons.chevron,
                contentDescription = null,
                tint = CourierColors.primary,
                modifier = Modifier.size(20.dp).mirrorInRtl(),
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Locale.ROOT keeps label casing independent of the device locale.
    Text(
        text = text.uppercase(Locale.ROOT),
        color = CourierColors.muted,
        fontSize = 14.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
    )
}

@Composable
private fun QuietAction(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clip comes before background and clickable so both the fill and the ripple follow the
    // rounded shape. heightIn keeps the touch target at least 48dp tall.
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CourierColors.surfaceTinted)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        // A single line with an ellipsis stops long translations from making the pill taller.
        Text(
            text = label,
            color = CourierColors.primary,
            fontSize = 16.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
