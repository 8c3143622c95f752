/*
 * Draws a confirm-delivery label in a row: a white check icon, an 8 dp gap and bold white 15 sp
 * text picked by language code.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ConfirmButtonLabel(private val lang: String) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun RowScope.invoke() {
        // No size modifier is set, so this icon keeps Icon's default size, unlike the 18 dp icons
        // of the cancel and route labels; its null description marks it as decorative.
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        // Only the exact codes "ar" and "fr" are translated, and any other value, including an
        // empty one, gives English.
        val confirmLabel = when (lang) {
            "ar" -> "تأكيد التسليم"
            "fr" -> "Confirmer la livraison"
            else -> "Confirm delivery"
        }
        Text(confirmLabel, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
}
