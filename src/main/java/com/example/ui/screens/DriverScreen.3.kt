package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.components.Translations
import com.example.util.BackgroundDelivery

/**
 * The RowScope receiver means this label can only be placed inside a Row's content.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.SubmitLabel(s: String) {
    // Only "fr" and "ar" have their own label; any other language code falls back to English.
    // These labels are written inline rather than looked up through Translations.
    Text(
        when (s) {
            "fr" -> "Envoyer"
            "ar" -> "إرسال"
            else -> "Submit"
        }
    )
}

@Composable
private fun SkipButton(state: MutableState<DeliveryRequest?>, s: String) {
    TextButton(onClick = { setRequest(state, null) }) {
        // Same fallback as SubmitLabel: codes other than "fr" and "ar" show English.
        Text(
            when (s) {
                "fr" -> "Passer"
                "ar" -> "تخطي"
                else -> "Skip"
            }
        )
    }
}

@Composable
private fun PromptTitle(s: String) {
    // stable key — resolved to localized string via Translations
    Text(text = Translations.get("bg_prompt_title", s), fontWeight = FontWeight.Bold)
}

@Composable
private fun PromptBody(s: String) {
    Text(text = Translations.get("bg_prompt_body", s), style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun BatteryExemptionButton(context: Context, s: String) {
    TextButton(onClick = { BackgroundDelivery.requestBatteryExemption(context) }) {
        Text(
            text = Translations.get("bg_prompt_enable", s),
            color = Color(0xFF7E57C2),
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun DriverActionRow(
    context: Context,
    s: String,
    state: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Autostart settings shortcut, shown only on devices with aggressive autostart restrictions.
        if (BackgroundDelivery.hasAggressiveAutoStart()) {
            TextButton(onClick = { BackgroundDelivery.openAutoStartSettings(context) }) {
                Text(Translations.get("bg_prompt_autostart", s))
            }
        }
        // "Later" only writes false to the shared flag; it neither requests the exemption nor
        // opens any settings screen.
        TextButton(onClick = { setFlag(state, false) }) {
            Text(Translations.get("bg_prompt_later", s))
        }
    }
}
