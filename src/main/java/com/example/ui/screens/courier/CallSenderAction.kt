package com.example.ui.screens.courier

import android.content.Context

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
