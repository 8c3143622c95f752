/*
 * Holds one prebuilt composable lambda that draws the default Phone icon with no content
 * description, so callers can reuse a single instance.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable-лямбды без захвата, вынесенные из CourierSignupScreen.kt.
 */
object `ComposableSingletons$CourierSignupScreenKt` {
    internal val `lambda$227680111`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = null,
        )
    }
}
