package com.example.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.DeliveryViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Ligne de timing de livraison. Elle se masque toute seule tant qu'aucune
// donnée n'est disponible — l'absence de ligne est le repli, jamais un « 0 min ».
// timingText retourne la phrase ; le composable ne se rend que si elle existe.

/** La phrase de timing, ou null quand il n'y a rien à montrer (→ ligne masquée). */
fun timingText(lang: String, status: String, timing: DeliveryViewModel.DeliveryTiming?): String? {
    if (timing == null) return null
    return when {
        // Both durations must be present; a partial value hides the line instead of showing a
        // guess.
        status == "DELIVERED" && timing.deliveryMinutes != null && timing.etaMinutes != null ->
            String.format(
                Translations.get("timing_delivered", lang),
                timing.deliveryMinutes, timing.etaMinutes,
            )
        // Zero or negative expectedAtMs counts as unknown and hides the line. The clock time is
        // formatted in the device's default time zone.
        status == "IN_TRANSIT" && timing.expectedAtMs > 0 && timing.etaMinutes != null ->
            String.format(
                Translations.get("eta_expected", lang),
                SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date(timing.expectedAtMs)),
                timing.etaMinutes,
            )
        else -> null
    }
}

@Composable
fun DeliveryTimingLine(
    lang: String,
    status: String,
    timing: DeliveryViewModel.DeliveryTiming?,
    modifier: Modifier = Modifier,
) {
    // With no text, nothing is composed, not even the Surface, so tests see no "delivery_timing"
    // node.
    val text = timingText(lang, status, timing) ?: return
    // Amber is used only once delivered; an in-transit timing marked "late" stays green. timing is
    // never null here because text is not null.
    val late = status == "DELIVERED" && timing?.timing == "late"
    val tint = if (late) Color(0xFFB45309) else Color(0xFF15803D)
    Surface(
        color = tint.copy(alpha = 0.10f),
        shape = RoundedCornerShape(10.dp),
        modifier = modifier
            .fillMaxWidth()
            .testTag("delivery_timing"),
    ) {
        Text(
            text = text,
            color = tint,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
        )
    }
}
