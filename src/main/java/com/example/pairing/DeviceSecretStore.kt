package com.example.pairing

import android.content.Context
import android.util.Base64

/**
 * Persistance du jumelage (SharedPreferences) : profil (téléphone, rôle), jumelage en attente
 * (id, nonce), secret de l'appareil (chiffré par [cipher]) et son activation.
 * Un secret enregistré mais pas encore activé est le secret « en attente » de confirmation.
 */
class DeviceSecretStore(context: Context, private val cipher: SecretCipher = PlainCipher()) {
    private val prefs = context.getSharedPreferences("delivro_pairing", Context.MODE_PRIVATE)

    fun rememberProfile(phone: String, role: String) {
        prefs.edit().putString(PHONE, phone).putString(ROLE, role).apply()
    }

    fun profile(): Pair<String, String>? {
        val phone = prefs.getString(PHONE, null) ?: return null
        val role = prefs.getString(ROLE, null) ?: return null
        return phone to role
    }

    fun savePending(pairingId: String, nonce: String) {
        prefs.edit().putString(PENDING_ID, pairingId).putString(PENDING_NONCE, nonce).apply()
    }

    fun pendingId(): String? = prefs.getString(PENDING_ID, null)
    fun pendingNonce(): String? = prefs.getString(PENDING_NONCE, null)

    fun clearPending() {
        prefs.edit().remove(PENDING_ID).remove(PENDING_NONCE).apply()
    }

    /** Enregistre le secret pour le numéro normalisé [phoneNorm] ; actif seulement si [active]. */
    fun save(phoneNorm: String, secret: DeviceSecret, active: Boolean) {
        val blob = Base64.encodeToString(cipher.encrypt(secret.secret.toByteArray()), Base64.NO_WRAP)
        prefs.edit().putString(PHONE_NORM, phoneNorm).putString(DEVICE_ID, secret.deviceId)
            .putString(SECRET, blob).putBoolean(ACTIVE, active).apply()
        if (active) activate()
    }

    fun activate() {
        prefs.edit().putBoolean(ACTIVE, true).putLong(PAIRED_AT, System.currentTimeMillis()).apply()
    }

    private fun stored(): DeviceSecret? {
        val id = prefs.getString(DEVICE_ID, null) ?: return null
        val blob = prefs.getString(SECRET, null) ?: return null
        val secret = runCatching { String(cipher.decrypt(Base64.decode(blob, Base64.NO_WRAP))) }.getOrNull()
            ?: return null
        return DeviceSecret(id, secret)
    }

    private fun active(): Boolean = prefs.getBoolean(ACTIVE, false)

    fun hasActive(): Boolean = active() && stored() != null
    /** Secret reçu mais pas encore confirmé. */
    fun pendingSecret(): DeviceSecret? = if (active()) null else stored()
    fun header(): String? = if (active()) stored()?.header else null
    fun phoneNorm(): String? = prefs.getString(PHONE_NORM, null)
    fun pairedAt(): Long = prefs.getLong(PAIRED_AT, 0L)
    fun storeKind(): String = cipher.kind

    /** Oublie le secret (actif ou non) et le numéro auquel il est lié ; le profil reste. */
    fun clear() {
        prefs.edit().remove(DEVICE_ID).remove(SECRET).remove(ACTIVE).remove(PHONE_NORM).remove(PAIRED_AT).apply()
    }

    private companion object {
        const val PHONE = "profile_phone"
        const val ROLE = "profile_role"
        const val PENDING_ID = "pending_id"
        const val PENDING_NONCE = "pending_nonce"
        const val PHONE_NORM = "phone_norm"
        const val DEVICE_ID = "device_id"
        const val SECRET = "secret"
        const val ACTIVE = "active"
        const val PAIRED_AT = "paired_at"
    }
}
