package com.example.ui.components.courier

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour palette of the Courier UI kit. The raw constants are fixed hues; [Primary] and
 * [PrimarySoft] follow the current Material3 colour scheme.
 */
object CourierColors {
    // Raw hues, independent of the Material3 colour scheme.
    val Green = Color(0xFF15803D)
    val GreenSoft = Color(0xFFE7F6EC)
    val GreenLine = Color(0xFFBFE3CB)
    val Orange = Color(0xFFF8B14F)
    val OrangeInk = Color(0xFF6B3F00)
    val OrangeSoft = Color(0xFFFFF1DA)
    val Amber = Color(0xFFB45309)
    val AmberSoft = Color(0xFFFFF4E5)
    val AmberLine = Color(0xFFF3D7A8)
    val Red = Color(0xFFB42318)
    val RedSoft = Color(0xFFFDECEA)
    val Ink = Color(0xFF161A23)
    val Muted = Color(0xFF5B6474)
    val Line = Color(0xFFE3E6EE)
    val Page = Color(0xFFF4F5F9)
    val Blue = Color(0xFF143C8A)
    val BlueSoft = Color(0xFFE6F0FF)
    val WhatsApp = Color(0xFF1B8A4B)
    /**
     * Alpha 0x73 is 115 of 255, about 45% opacity.
     */
    val Scrim = Color(0x73140F28)        // semi-transparent (alpha 0x73)

    // Semantic roles resolved from the Material3 colour scheme.
    val Primary: Color @Composable get() = MaterialTheme.colorScheme.primary
    /**
     * Like Primary, this is a getter, not a stored value: it re-reads the colour scheme on each
     * access, so it follows theme changes but can only be read from composable code.
     */
    val PrimarySoft: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
}
