package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DeliveryRequest
import java.util.Locale

/**
 * The courier's performance card: delivered and cancelled jobs, rating, what the delivered jobs
 * earned in total, and the wallet balance.
 */
@Composable
fun CourierEarningsDashboard(
    completedDeliveries: List<DeliveryRequest>,
    cancelledDeliveries: Int,
    rating: Float,
    walletBalance: Double,
    lang: String,
    modifier: Modifier = Modifier,
) {
    ElevatedCard(modifier = modifier.testTag("earnings_dashboard"), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(Translations.get("earnings_dashboard", lang), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                DashboardStat(Translations.get("history_filter_delivered", lang), completedDeliveries.size.toString(), Color(0xFF2E7D32), "dash_delivered")
                DashboardStat(Translations.get("history_filter_cancelled", lang), cancelledDeliveries.toString(), Color(0xFFD32F2F), "dash_cancelled")
                DashboardStat("★", "%.1f".format(Locale.US, rating), Color(0xFFFF9800), "dash_rating")
            }
            Text(
                "${Translations.get("history_earned", lang)}: ${courierMoney(completedDeliveries.sumOf { it.price }, lang)}" +
                    "  ·  ${Translations.get("wallet_balance", lang)}: ${courierMoney(walletBalance, lang)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("dash_money"),
            )
        }
    }
}

@Composable
private fun DashboardStat(label: String, value: String, color: Color, tag: String) {
    Column(horizontalAlignment = Alignment.Start) {
        Text(value, color = color, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, modifier = Modifier.testTag(tag))
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}
