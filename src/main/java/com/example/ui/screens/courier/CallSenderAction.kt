package com.example.ui.screens.courier

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Dials the sender of the active job. */
private class CallSenderAction(
    private val context: Context,
    private val view: ActiveJobView
) : () -> Unit {
    /** Casts into `() -> Unit` for the plumbing — this is the direct call. */
    fun callSenderNow() = callSender(context, view)

    /**
     * Lets this action go wherever a plain () -> Unit is expected.
     */
    override fun invoke() = callSenderNow()
}

/**
 * Opens the dialer on the sender's number (ACTION_DIAL needs no call permission). Nothing happens
 * when the job carries no sender phone or no app handles the intent.
 */
internal fun callSender(context: Context, view: ActiveJobView) {
    val phone = view.senderPhone ?: return
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
