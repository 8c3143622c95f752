/*
 * Holds one shared Compose Color value, built once from a packed colour literal.
 */
package com.example.ui.screens.sender

import androidx.compose.ui.graphics.Color

internal object Compos2 {

    val teal = Color(0xFF0E7C66)
}
