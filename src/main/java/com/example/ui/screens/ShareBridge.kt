package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.example.ui.util.LdShare

/** Hands a long-distance order's recipient message to another app or the clipboard. */
object ShareBridge {
    enum class Channel { WHATSAPP }

    /** The system share sheet. */
    fun share(context: Context, text: String, orderId: Long) = LdShare.any(context, text)

    /** Copies the message, labelled with the order number. */
    fun copyText(context: Context, text: String, orderId: Long) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("#$orderId", text))
    }

    /** Opens [channel] with the message; the sender picks the chat there. */
    fun sendTo(context: Context, channel: Channel, text: String) = when (channel) {
        Channel.WHATSAPP -> LdShare.whatsApp(context, null, text)
    }
}
