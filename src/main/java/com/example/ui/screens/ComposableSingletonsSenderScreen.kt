package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Composable-лямбды без захвата, вынесенные из SenderScreen.kt.
 */
object `ComposableSingletons$SenderScreenKt` {
    /**
     * The tint is read from MaterialTheme at composition, so it follows the active color scheme.
     * The other icons here use the default content color.
     */
    internal val `lambda$1077835821`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }

    internal val `lambda$386568599`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Person, contentDescription = null)
    }

    internal val `lambda$1461677198`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null)
    }
}
