package com.example.api

/**
 * Le rappel d'acceptation des conditions, avec sa version et son empreinte.
 */
data class LdRappel(
    val role: String,
    val lang: String?,
    val termsVersion: Int,
    val hash: String?,
    val title: String?,
    val items: List<LdRappelItem>,
    val numbers: Map<String, Double>,
    val contractRequired: Boolean,
) {
    /**
     * The ack carries only termsVersion and hash, and passes hash along even when null.
     */
    fun ack(): LdTermsAck = LdTermsAck(version = termsVersion, hash = hash)
}
