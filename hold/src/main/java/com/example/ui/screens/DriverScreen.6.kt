/*
 * Renders the earnings section of the driver screen as lazy-list items: a tappable header and a
 * row holding two cards. The caller owns the expansion flag as a MutableState. The header both
 * flips that flag and reads it to pick its arrow, so any other reader of the same state recomposes
 * when the header is tapped. Card bodies are delegated to recentTripsCard and earningsSummaryCard.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.DriverProfile
import com.example.data.model.Ride
import com.example.ui.components.Translations

// Tappable header of the earnings section; toggles whether the section is expanded.
@Composable
private fun LazyItemScope.earningsSectionHeader(
    earningsExpanded: MutableState<Boolean>,
    lang: String,
    profile: DriverProfile
) {
    // The modifier order matters: clip comes before background so the tint follows the rounded
    // corners, and clickable comes before padding so the padded area is also tappable. The test
    // tag lets UI tests find and tap this toggle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
            .clickable { earningsExpanded.value = !earningsExpanded.value }
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .testTag("earnings_section_toggle"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = Translations.get("earnings_dashboard", lang),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall
            )
            // toInt() drops any fraction, so an amount of 1234.9 is shown as "1234 DA". Both
            // amounts share one line, with a dot separating them.
            Text(
                text = "${Translations.get("earned_today", lang)}: ${profile.earningsToday.toInt()} DA  ·  " +
                    "${Translations.get("wallet_balance", lang)}: ${profile.walletBalance.toInt()} DA",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The icon has no content description because it only mirrors the state. It shows an up
        // arrow while the section is expanded and a down arrow while it is collapsed.
        Icon(
            imageVector = if (earningsExpanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// Two equally wide cards side by side: recent trips and the earnings summary.
@Composable
private fun LazyItemScope.earningsCardsRow(
    lang: String,
    profile: DriverProfile,
    tripHistory: List<Ride>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each card has weight 1f, so the two cards split the width left after the 12dp gap
        // equally. With Top alignment, a shorter card is not stretched to match the taller one.
        ElevatedCard(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp)
        ) {
            // Passing this hands the card's ColumnScope to the helper so it can emit column
            // content.
            recentTripsCard(lang, profile, tripHistory, this)
        }

        ElevatedCard(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp)
        ) {
            earningsSummaryCard(lang, profile, this)
        }
    }
}
