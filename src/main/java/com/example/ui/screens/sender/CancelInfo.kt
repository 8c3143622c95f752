package com.example.ui.screens.sender

/**
 * locked defaults to false and is set independently of canCancel.
 */
data class CancelInfo(
    val text: String,
    val canCancel: Boolean,
    val locked: Boolean = false,
    /** Shown as a warning (cancelling is not or no longer free). */
    val warn: Boolean = false
)
