/*
 * Suspends for 250 milliseconds, then asks the given requester to bring its target into view.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

internal suspend fun bringIntoViewAfterDelay(bring: BringIntoViewRequester) {
    delay(250L)
    bring.bringIntoView()
}
