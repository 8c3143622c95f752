package com.example.pairing

import java.net.URI

/** Preuve par message WhatsApp : numéro destinataire, code et texte pré-rempli, lien à ouvrir. */
class WhatsAppProof(
    val number: String,
    val display: String,
    val code: String,
    val codeExpiresInS: Int,
    val text: String,
    val url: String,
)

/** Le lien tel quel s'il est en https vers wa.me ou api.whatsapp.com, sinon null. */
fun safeWhatsAppUrl(url: String?): String? {
    if (url.isNullOrBlank()) return null
    val u = runCatching { URI(url) }.getOrNull() ?: return null
    val host = u.host?.lowercase() ?: return null
    return if (u.scheme == "https" && (host == "wa.me" || host == "api.whatsapp.com")) url else null
}
