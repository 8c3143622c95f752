package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.components.CourierEarningsDashboard
import com.example.ui.components.Translations
import com.example.ui.components.VerificationCard

@Composable
fun EarnedTodayContent(lang: String, profile: DriverProfile, completedDeliveries: List<DeliveryRequest>) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(Translations.get("earned_today", lang).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        // toInt() drops the fraction instead of rounding, so 1249.9 shows as "1249 DA".
        Text("${profile.earningsToday.toInt()} DA", color = Color(0xFF2E7D32), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        // Any lang other than "fr" or "ar" falls back to English.
        Text(
            text = when (lang) {
                "fr" -> "${completedDeliveries.size} Livraisons complétées"
                "ar" -> "تم إكمال ${completedDeliveries.size} توصيلة"
                else -> "${completedDeliveries.size} Deliveries completed"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 9.sp
        )
    }
}

@Composable
fun WalletContent(lang: String, profile: DriverProfile) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(Translations.get("wallet_balance", lang).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        // Same truncation as earnings: 99.99 shows as "99 DA".
        Text("${profile.walletBalance.toInt()} DA", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            text = (if (lang == "ar") "التقييم: ★ " else if (lang == "fr") "Note: ★ " else "Rating: ★ ") + String.format("%.1f", profile.rating),
            color = Color(0xFFFF9800), fontSize = 9.sp, fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun LazyItemScope.CourierEarningsItem(completedDeliveries: List<DeliveryRequest>, requests: List<DeliveryRequest>, profile: DriverProfile, lang: String, selectedDriverId: MutableState<Long>) {
    // Only the cancelled count is filtered by driver here; completedDeliveries is passed through
    // unfiltered. Reading selectedDriverId.value during composition recomposes this item when the
    // selection changes.
    CourierEarningsDashboard(
        completedDeliveries = completedDeliveries,
        cancelledDeliveries = requests.count { it.driverId == selectedDriverId.value && it.status == "CANCELLED" },
        rating = profile.rating,
        walletBalance = profile.walletBalance,
        lang = lang,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun LazyItemScope.ResetWalletItem(showResetDialog: MutableState<Boolean>, lang: String) {
    OutlinedButton(
        onClick = { showResetDialog.value = true },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color(0xFFD32F2F)
        )
    ) {
        // The icon is decorative because the text label beside it names the action.
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = when (lang) {
                "fr" -> "Réinitialiser le portefeuille et les gains"
                "ar" -> "إعادة تعيين المحفظة والأرباح"
                else -> "Reset wallet & earnings"
            }
        )
    }
}

@Composable
fun LazyItemScope.VerificationItem(profile: DriverProfile, lang: String, verificationExpanded: MutableState<Boolean>) {
    // Only the current value is passed, so the card cannot change verificationExpanded.
    VerificationCard(
        role = "COURIER",
        name = profile.name,
        phone = profile.phone,
        isExpanded = verificationExpanded.value,
        lang = lang
    )
}
