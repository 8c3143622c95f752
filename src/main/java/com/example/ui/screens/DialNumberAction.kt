package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope

private class DialNumberAction(
    private val columnScope: ColumnScope,
    private val context: Context,
    private val dialable: String
) : () -> Unit {
    override fun invoke() {
        // ACTION_DIAL opens the dialer without placing a call; runCatching swallows failures such
        // as no dialer app.
        runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialable")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
