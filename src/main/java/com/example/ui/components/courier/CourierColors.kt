package com.example.ui.components.courier

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour palette of the Courier UI kit. The raw constants are fixed hues; [primary] and
 * [primarySoft] follow the current Material3 colour scheme.
 */
object CourierColors {
    // Raw hues, independent of the Material3 colour scheme.
    val green = Color(0xFF15803D)
    val greenSoft = Color(0xFFE7F6EC)
    val greenLine = Color(0xFFBFE3CB)
    val orange = Color(0xFFF8B14F)
    val orangeInk = Color(0xFF6B3F00)
    val orangeSoft = Color(0xFFFFF1DA)
    val amber = Color(0xFFB45309)
    val amberSoft = Color(0xFFFFF4E5)
    val amberLine = Color(0xFFF3D7A8)
    val red = Color(0xFFB42318)
    val redSoft = Color(0xFFFDECEA)
    val ink = Color(0xFF161A23)
    val muted = Color(0xFF5B6474)
    val line = Color(0xFFE3E6EE)
    val page = Color(0xFFF4F5F9)
    val blue = Color(0xFF143C8A)
    val blueSoft = Color(0xFFE6F0FF)
    val whatsApp = Color(0xFF1B8A4B)
    /**
     * Alpha 0x73 is 115 of 255, about 45% opacity.
     */
    val scrim = Color(0x73140F28)        // semi-transparent (alpha 0x73)

    // Semantic roles resolved from the Material3 colour scheme.
    val primary: Color @Composable get() = MaterialTheme.colorScheme.primary
    /**
     * Like Primary, this is a getter, not a stored value: it re-reads the colour scheme on each
     * access, so it follows theme changes but can only be read from composable code.
     */
    val primarySoft: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
    /** A surface tinted by the colour scheme, behind quiet (secondary) actions. */
    val surfaceTinted: Color @Composable get() = MaterialTheme.colorScheme.surfaceVariant

    // Second panel shade and the warning pair of the "just posted" pill.
    val bgPanel2 = Color(0xFFEEF0F5)
    val warning = amber
    val warningBg = amberSoft
}
