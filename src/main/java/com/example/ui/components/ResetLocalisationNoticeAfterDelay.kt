/*
 * Waits 2.5 seconds, then clears the localisation notice by setting it to null.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun resetLocalisationNoticeAfterDelay(localisationNotice: MutableState<String?>) {
    delay(2500)
    setLocalisationNotice(localisationNotice, null)
}
