/*
 * Holds Compose lambdas built once and reused: an OK label, and a text button whose click calls
 * PairingManager.dismissThanks.
 */
package com.example.ui.screens.pairing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.pairing.PairingManager

internal object PairingScreensSingletons {

    /**
     * Typed with a RowScope receiver so it fits TextButton's content slot directly.
     */
    val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK")
    }
    val dismissThanksButton: @Composable () -> Unit = {
        TextButton(
            onClick = { PairingManager.dismissThanks() },
            content = okLabel
        )
    }
}
