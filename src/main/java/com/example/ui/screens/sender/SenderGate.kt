/*
 * Sender access states; only Waiting carries data, a rejected flag.
 */
package com.example.ui.screens.sender

sealed class SenderGate {
    object Open : SenderGate()
    object NeedsSignup : SenderGate()
    data class Waiting(val rejected: Boolean) : SenderGate()
}
