/*
 * Holds four composable lambdas, each drawing one Material icon with a fixed tint or description;
 * as object properties, each lambda is created once and shared by every caller.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object DriverScreenSingletons {
    internal val starIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Star, null, tint = Color(0xFFFFC107))
    }

    internal val notificationsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Notifications, null, tint = Color(0xFF7E57C2))
    }

    internal val sendIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, null)
    }

    /**
     * Unlike the other three, this icon has a content description and takes its tint from the
     * current theme's primary color.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, "Refresh", tint = MaterialTheme.colorScheme.primary)
    }
}
