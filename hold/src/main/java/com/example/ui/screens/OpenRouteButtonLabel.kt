/*
 * Draws an open-route label, a location icon, an 8 dp gap and bold text chosen by language code.
 * It only renders; nothing here opens a map, so any click is handled by whatever hosts it.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class OpenRouteButtonLabel(private val lang: String) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun RowScope.invoke() {
        // The null description keeps screen readers to the text, which already names the action.
        Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // At 12 sp this text is set smaller than the 15 sp confirm label; codes other than exact
        // "fr" or "ar" get English.
        Text(
            when (lang) {
                "fr" -> "Ouvrir l'itinéraire dans Google Maps"
                "ar" -> "افتح المسار في خرائط Google"
                else -> "Open route in Google Maps"
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
