package com.example.pairing

/** Identifiant et secret remis par `complete`. */
class DeviceSecret(val deviceId: String, val secret: String) {
    /** Valeur de l'en-tête `X-Delivro-Device`. */
    val header: String get() = "$deviceId:$secret"
}
