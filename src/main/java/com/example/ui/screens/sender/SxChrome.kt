package com.example.ui.screens.sender

/**
 * What a content screen needs from the shell, bundled together: unread count,
 * account initials, the bell and account callbacks, and the language.
 */
class SxChrome(
    val unread: Int,
    val initials: String,
    val onBell: () -> Unit,
    val onAccount: () -> Unit,
    val lang: String,
)
