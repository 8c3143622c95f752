package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors

@Composable
private fun FeedErrorCard(lang: String, onRetry: () -> Unit) {
    // The 16dp top padding comes before clip and background, so it stays outside the red card. The
    // 18dp padding after background insets content inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CourierColors.redSoft)
            .padding(18.dp)
            .testTag("jobs_error"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            Translations.get("c_feed_error", lang),
            color = CourierColors.red,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
            modifier = Modifier.padding(bottom = 14.dp),
        )
        // Each tap calls onRetry directly, and the card holds no retry state.
        CourierButton(
            Translations.get("c_retry", lang),
            onRetry,
            Modifier.fillMaxWidth(),
            CourierBtn.Outline,
            testTag = "jobs_retry",
        )
    }
}

/** Inline blocked-courier notice with a tappable call line. */
@Composable
private fun BlockedBand(text: String, lang: String, onCall: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CourierColors.redSoft)
            .padding(14.dp)
            .testTag("courier_blocked_notice"),
        horizontalAlignment = Alignment.Start,
    ) {
        // Strip any leading emoji (and optional variation selector) before
        // re-prefixing so it is never duplicated.
        val cleaned = text.trimStart('⛔', '\uFE0F', ' ')
        // trimStart strips any run of these characters, so text opening with several emoji or
        // spaces still gets exactly one prefix.
        Text(
            "⛔ $cleaned",
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        // The 6dp top padding sits outside the clickable area and only spaces the line. heightIn
        // keeps the tap target at least 48dp tall, and the 12dp padding after clickable lies
        // inside it, so that strip also responds to taps.
        Text(
            Translations.get("c_blocked_call", lang),
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 20.sp,
            modifier = Modifier
                .padding(top = 6.dp)
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button) { onCall() }
                .padding(top = 12.dp),
        )
    }
}
