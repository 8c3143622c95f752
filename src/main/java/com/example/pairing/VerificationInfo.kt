/*
 * Holds one verification offer, as built or merged by PairingParse, stamped with receivedAtMs.
 */
package com.example.pairing

class VerificationInfo(
    val pairingId: String,
    val reason: String,
    val checkCode: String,
    val vias: List<String>,
    val replaces: Boolean,
    val expiresInS: Int,
    val whatsapp: WhatsAppProof?,
    val oldDeviceNotified: Boolean,
    val oldDeviceLabel: String?,
    val composDisplay: String,
    val composUrl: String?,
    val locked: Boolean,
    val receivedAtMs: Long,
) {
    /**
     * True only when vias lists WHATSAPP and a proof survived parsing, so a rejected URL makes it
     * false even when WHATSAPP is listed.
     */
    val whatsappOffered: Boolean get() = "WHATSAPP" in vias && whatsapp != null
}
