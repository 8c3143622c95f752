package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun senderTickEffect(
    registered: State<Boolean>,
    snap: State<SenderAccountState.Snapshot>,
    tick: MutableState<Int>
) {
    val reg = registered.value
    // Polls while registered until status is APPROVED and failed is false; unregistered never
    // polls.
    val watching = reg && (snap.value.status != "APPROVED" || snap.value.failed)
    // Bumping the tick after the wait re-triggers the effect, which polls again
    if (watching) {
        delay(30_000)
        tick.value++
    }
}
