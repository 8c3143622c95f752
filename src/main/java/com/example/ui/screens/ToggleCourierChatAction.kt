package com.example.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleCourierChatAction(private val courierChatOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The chat poll picks up the new interval after its current wait.
        courierChatOpenState.value = !courierChatOpenState.value
    }
}
