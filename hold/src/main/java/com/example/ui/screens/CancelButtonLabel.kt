/*
 * Draws a cancel label as an object that can stand in for a RowScope content lambda: a close icon,
 * an 8 dp gap, then bold text chosen by language code.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Implementing the composable function type lets an instance fill any RowScope.() -> Unit slot
 * while carrying lang with it.
 */
private class CancelButtonLabel(private val lang: String) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun RowScope.invoke() {
        Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // Matching is exact, so "FR" or "fr-CA" falls through to English.
        Text(
            when (lang) {
                "fr" -> "Annuler la mission"
                "ar" -> "إلغاء المهمة"
                else -> "Cancel job"
            },
            fontWeight = FontWeight.Bold
        )
    }
}
