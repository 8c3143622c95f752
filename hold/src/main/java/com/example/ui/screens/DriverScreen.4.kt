/*
 * Draws two driver rows for a lazy list. The status row shows a dot, a localized title and
 * subtitle, and a switch that asks the view model to set the profile to ONLINE or OFFLINE. The
 * jobs row passes the driver's name and phone, a has-jobs flag and an area radius to
 * NetworkJobsCard. The switch's update runs in the caller's coroutine scope, while accepting a job
 * calls the view model directly.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminSettings
import com.example.data.model.DriverProfile
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.DriverStatusItem(
    profile: DriverProfile,
    scope: CoroutineScope,
    model: DeliveryViewModel,
    language: String
) {
    // Only the exact string "ONLINE" counts as online; every other status, including an empty or
    // unknown one, gets the offline colours, texts and an unchecked switch.
    val isOnline = profile.status == "ONLINE"
    // Any language code other than "fr" or "ar" falls back to English, so an unknown code still
    // shows text.
    val displayTitle = when {
        language == "fr" -> if (isOnline) "Vous êtes en ligne" else "Vous êtes hors ligne"
        language == "ar" -> if (isOnline) "أنت متصل" else "أنت غير متصل"
        else -> if (isOnline) "You're online" else "You're offline"
    }
    val displaySubtitle = when {
        language == "fr" -> if (isOnline) "Vous recevez les nouvelles courses" else "Activez pour recevoir des courses"
        language == "ar" -> if (isOnline) "تصلك المهام الجديدة" else "فعّل لاستقبال المهام"
        else -> if (isOnline) "New jobs come to you" else "Turn on to receive jobs"
    }
    // The online look uses a fixed light-green tint, while offline uses the theme's surfaceVariant
    // at half opacity.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isOnline) Color(0xFFE8F5E9) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the dot and text all leftover width, which keeps the switch pinned to
        // the row's end.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(12.dp).background(
                color = if (isOnline) Color(0xFF4CAF50) else Color(0xFF9E9E9E),
                shape = CircleShape)
            )
            Spacer(Modifier.width(8.dp))
            Column {
                Text(
                    text = displayTitle,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    color = if (isOnline) Color(0xFF2E7D32) else MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text = displaySubtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // checked comes straight from the profile, so toggling does not move the switch by itself;
        // it changes only when a profile with the new status is passed back in.
        Switch(
            checked = isOnline,
            onCheckedChange = { checked ->
                scope.launch {
                    // Checking sends "ONLINE" and unchecking sends "OFFLINE", together with the
                    // profile as it was when this row was drawn.
                    model.updateDriverStatus(profile, if (checked) "ONLINE" else "OFFLINE")
                }
            }
        )
    }
}

@Composable
fun LazyItemScope.DriverJobsItem(
    profile: DriverProfile,
    language: String,
    jobs: List<com.example.api.NetworkJob>,
    model: DeliveryViewModel,
    cloudSettings: androidx.compose.runtime.State<AdminSettings>
) {
    // The fourth argument is true when the list holds at least one job. The radius is read through
    // adminSettingsOf from the state's current value on each recomposition. Accepting a job passes
    // it and this driver's profile to the view model.
    NetworkJobsCard(
        profile.name,
        profile.phone,
        language,
        jobs.isNotEmpty(),
        adminSettingsOf(cloudSettings).areaRadiusKm
    ) { job -> model.acceptNetworkJob(job, profile) }
}
