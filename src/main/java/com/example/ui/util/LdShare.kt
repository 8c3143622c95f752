package com.example.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.ui.components.Translations

/** Sends the long-distance delivery code to the recipient: SMS, WhatsApp or the share sheet. */
object LdShare {

    /** The message for the recipient: shipment, route, delivery code and who sends it. */
    fun recipientMessage(lang: String, orderId: Long, route: String, deliveryCode: String, senderName: String): String =
        "#$orderId · $route\n" + Translations.get("ld_delivery_code_label", lang) + " " + deliveryCode +
            (senderName.takeIf { it.isNotBlank() }?.let { "\n— $it" } ?: "")

    /** Opens WhatsApp with [message]; with a [phone] the chat of that number, else the chat picker. */
    fun whatsApp(context: Context, phone: String?, message: String) {
        val digits = phone?.filter { it.isDigit() }.orEmpty()
        // Algerian local numbers (0XXXXXXXXX) are written with the 213 country code for wa.me.
        val intl = if (digits.startsWith("0")) "213" + digits.drop(1) else digits
        val url = "https://wa.me/" + intl + "?text=" + Uri.encode(message)
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens the SMS app on [phone] with [message] filled in. */
    fun sms(context: Context, phone: String, message: String) {
        start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone))).putExtra("sms_body", message))
    }

    /** The system share sheet with [message]. */
    fun any(context: Context, message: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        start(context, Intent.createChooser(send, null))
    }

    private fun start(context: Context, intent: Intent) {
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
