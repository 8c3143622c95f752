/*
 * Provides shared composable lambdas for clear, search and send icons, each built once by the
 * object so every use passes the same instance.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable-лямбды без захвата.
 */
object SenderTrackTabSingletons {
    /**
     * The clear and search icons are both pinned to 18 dp, below the default icon size.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Uses the auto-mirrored Send icon, which flips in right-to-left layouts, and keeps the
     * default size.
     */
    internal val sendIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null)
    }
}
