/*
 * Builds a localized WhatsApp message, either for a sender or courier registration or for a
 * courier's document list, and opens it as a prefilled chat with the fixed number. Both public
 * senders assemble their text through localize, which picks English, French or Arabic from the
 * lang code. They then hand the text to open, which URL-encodes it into a WhatsApp web link and
 * starts a view intent. If that launch fails, a localized toast appears instead.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Sends a registration message to the Delivro WhatsApp number so the user can
 * send a photo of their ID.
 */
object WhatsAppRegistration {

    const val NUMBER = "213500000000"

    fun send(context: Context, role: String, fullName: String, idNumber: String, phone: String, lang: String) {
        // Any role other than exactly "SENDER", including an empty or misspelled value, is
        // labelled as a courier.
        val roleLabel = if (role == "SENDER")
            localize(lang, "Sender", "Expéditeur", "مُرسِل")
        else
            localize(lang, "Courier", "Coursier", "موصّل")

        val text = buildString {
            append(localize(lang, "New Delivro registration", "Nouvelle inscription Delivro", "تسجيل جديد في Delivro")).append("\n")
            append(localize(lang, "Role", "Rôle", "الدور")).append(": ").append(roleLabel).append("\n")
            append(localize(lang, "Full name", "Nom complet", "الاسم الكامل")).append(": ").append(fullName).append("\n")
            append(localize(lang, "ID number", "N° pièce d'identité", "رقم الهوية")).append(": ").append(idNumber).append("\n")
            // The double newline leaves a blank line between the data fields and the attach
            // prompt.
            append(localize(lang, "Phone", "Téléphone", "الهاتف")).append(": ").append(phone).append("\n\n")
            append(localize(
                lang,
                "📎 Please attach a photo of your ID card.",
                "📎 Merci de joindre une photo de votre pièce d'identité.",
                "📎 يرجى إرفاق صورة لبطاقة هويتك."
            ))
        }

        open(context, text, lang)
    }

    /**
     * Courier certification: the message names the courier, the phone, the vehicle and the
     * documents (already translated by the caller) to attach.
     */
    fun sendCourierDocuments(context: Context, fullName: String, phone: String, vehicleLabel: String, documents: List<String>, lang: String) {
        val text = buildString {
            append(localize(lang, "Courier certification", "Certification coursier", "اعتماد الموصّل")).append("\n")
            append(localize(lang, "Full name", "Nom complet", "الاسم الكامل")).append(": ").append(fullName).append("\n")
            append(localize(lang, "Phone", "Téléphone", "الهاتف")).append(": ").append(phone).append("\n")
            append(localize(lang, "Vehicle", "Véhicule", "المركبة")).append(": ").append(vehicleLabel).append("\n\n")
            append(localize(lang, "📎 Attached documents:", "📎 Documents joints :", "📎 المستندات المرفقة:")).append("\n")
            // Each document becomes its own bullet line; an empty list leaves only the heading.
            documents.forEach { append("• ").append(it).append("\n") }
        }
        open(context, text, lang)
    }

    private fun open(context: Context, text: String, lang: String) {
        // Uri.encode percent-escapes spaces, newlines, Arabic letters and emoji so the whole
        // message survives as one query value; for example "\n" becomes %0A.
        val encoded = Uri.encode(text)
        val uri = "https://wa.me/$NUMBER?text=$encoded"

        // NEW_TASK lets this launch from a non-activity context; any exception, such as no app
        // handling the link, is caught and reported with a toast.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
            Toast.makeText(
                context,
                localize(lang, "Couldn't open WhatsApp.", "Impossible d'ouvrir WhatsApp.", "تعذر فتح واتساب."),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Unknown or empty codes, and case variants such as "FR", fall back to English.
     */
    private fun localize(lang: String, en: String, fr: String, ar: String) = when (lang) {
        "fr" -> fr
        "ar" -> ar
        else -> en
    }
}
