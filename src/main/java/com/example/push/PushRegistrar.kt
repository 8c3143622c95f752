package com.example.push

import android.content.Context
import com.example.api.ApiCalls
import com.example.api.RoleGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Registers this device for the server's push alerts: phone, role, push
 * token, online and busy flags, language. The phone and role are kept in the
 * `delivro_push` preferences so a later [reregister] can repeat the call.
 * No push token service runs in this build: [tokenSource] stands in for it with
 * one random token per install, kept under `token`.
 */
object PushRegistrar {

    private const val PREFS = "delivro_push"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stores who this device belongs to and registers it. */
    fun register(context: Context, role: String, phone: String, online: Boolean? = null) {
        prefs(context).edit().putString("phone", phone).putString("role", role)
            .apply { online?.let { putBoolean("online", it) } }.apply()
        reregister(context)
    }

    /** The courier went online or offline. */
    fun setOnline(context: Context, online: Boolean) {
        prefs(context).edit().putBoolean("online", online).apply()
        reregister(context)
    }

    /** The courier has (or no longer has) a job under way. */
    fun setCourierBusy(context: Context, busy: Boolean) {
        prefs(context).edit().putBoolean("busy", busy).apply()
        reregister(context)
    }

    /** The language the server should use for this device's alerts. */
    fun language(context: Context): String = RoleGuard.lang

    /** Hands the push token to [onToken] once one is known. */
    fun tokenSource(context: Context, onToken: (String) -> Unit) {
        val p = prefs(context)
        onToken(p.getString("token", null) ?: java.util.UUID.randomUUID().toString().also { p.edit().putString("token", it).apply() })
    }

    /** Repeats the registration with what is stored; nothing when no phone is stored yet. */
    fun reregister(context: Context) {
        val p = prefs(context)
        val phone = p.getString("phone", null) ?: return
        val body = JSONObject()
            .put("phone", phone)
            .put("role", p.getString("role", "SENDER"))
            .put("token", p.getString("token", null) ?: JSONObject.NULL)
            .put("online", p.getBoolean("online", false))
            .put("busy", p.getBoolean("busy", false))
            .put("lang", language(context))
        // Offline or refused: the next register/reregister repeats it.
        scope.launch { runCatching { ApiCalls.post("/api/push/register", body) } }
    }
}
