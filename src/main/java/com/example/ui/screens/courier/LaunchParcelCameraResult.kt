/*
 * Encodes a camera file as a base-64 JPEG string on the Default dispatcher, then passes the string
 * to the callback held in the State.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.State
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchParcelCameraResult(current: State<(String) -> Unit>, f: File) {
    // The callback is read before encoding begins, so a lambda stored in the State during encoding
    // is not the one called.
    val callback = current.value
    val result = withContext(Dispatchers.Default) { parcelJpegBase64(f) }
    callback(result)
}
