/*
 * Supplies the row content of a start-transit button: a play icon, a 6dp gap, then a bold label
 * picked from the lang code.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class StartCourierButtonContent(
    private val lang: String
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Icon(Icons.Default.PlayArrow, contentDescription = "start courier")
        Spacer(Modifier.width(6.dp))
        // Exact string match on lang: "ar" gives Arabic, "fr" gives French, and any other value,
        // such as "AR" or "fr-FR", falls through to English.
        Text(
            text = if (lang == "ar") "استلام الشحنة وبدء الانتقال" else if (lang == "fr") "Récupérer le colis et commencer le transit" else "Pick Up Parcel & Start Transit",
            fontWeight = FontWeight.Bold
        )
    }
}
