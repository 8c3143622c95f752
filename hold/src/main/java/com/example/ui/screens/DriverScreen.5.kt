/*
 * Three private composables draw single rows of a lazy list on the driver screen: an offline
 * notice with a go-online button, a heading that shows how many jobs are active, and a placeholder
 * card for when no routes are active. Each picks its wording from a language code, matching only
 * "fr" or "ar" exactly and falling back to English for any other value, while the header takes its
 * label from Translations. The offline notice is the only one that acts on the view model. They
 * extend LazyItemScope, so they can only be called inside a lazy list item block.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DriverProfile
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Notice shown while the driver is offline, with a button to go online.
@Composable
private fun LazyItemScope.offlineStatusItem(
    language: String,
    scope: CoroutineScope,
    model: DeliveryViewModel,
    profile: DriverProfile
) {
    // The clip comes before the background so the tint follows the 14dp rounded corners. The
    // padding comes after it, so the tinted area also covers the 18dp inset.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)).padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("😴", fontSize = 26.sp)
        Spacer(Modifier.height(8.dp))
        // Matching is exact, so a code such as "fr-CA" or an empty string gets the English text.
        val offlineText = when (language) {
            "fr" -> "Hors ligne — aucune course ne vous est envoyée"
            "ar" -> "غير متصل — لا تصلك أي مهام"
            else -> "Offline — no jobs are sent to you"
        }
        Text(
            offlineText,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // The click launches goOnline in the caller's scope with the profile's id and vendorId
        // instead of calling it inline. The test tag lets UI tests find this button.
        Button(
            onClick = { scope.launch { model.goOnline(profile.id, profile.vendorId) } },
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.height(48.dp).testTag("go_online_btn")
        ) {
            Text(text = when (language) {
                "fr" -> "Passer en ligne"
                "ar" -> "الاتصال الآن"
                else -> "Go online"
            }, fontWeight = FontWeight.Bold)
        }
    }
}

// Heading above the active jobs, with their count.
@Composable
private fun LazyItemScope.activeJobsHeader(
    language: String,
    active: List<*>
) {
    // Only the list's size is read, which is why any element type is accepted. For example, three
    // jobs give "📦 <label> (3)", and an empty list shows (0).
    val headerTitle = "📦 ${Translations.get("active_assigned_jobs", language)} (${active.size})"
    Text(headerTitle, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

// Placeholder card shown when no routes are active.
@Composable
private fun LazyItemScope.emptyRoutesCard(language: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f))
    ) {
        // Like the offline notice, any code other than "ar" or "fr" falls through to the English
        // text.
        val desc = when (language) {
            "ar" -> "لا توجد شحنات معينة حالياً. قم بتشغيل الرادار واقبل الشحنات المعلقة أعلاه لتجربة محاكاة التوصيل."
            "fr" -> "Aucune livraison active. Activez le radar et acceptez les demandes ci-dessus pour simuler."
            else -> "No active routes matching. Put radar online and accept pending requests above to test dispatch flows."
        }
        Text(desc, modifier = Modifier.padding(16.dp), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
