package com.example.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State of the late referral panel: the typed input, the send flow and
 * the confirmation shown once the referral is recorded.
 */
class ReferralLateState {
    /** The referrer's code or phone number, as typed by the user. */
    var input by mutableStateOf("")

    /**
     * Compose state like the other fields, so assigning it recomposes whatever reads the panel.
     */
    var busy by mutableStateOf(false)
    /**
     * Null means there is no error to show.
     */
    var error by mutableStateOf<String?>(null)

    /** Set on success: the confirmation text to display. */
    var doneMessage by mutableStateOf<String?>(null)

    /** Set once the panel has been dismissed. */
    var closed by mutableStateOf(false)
}
