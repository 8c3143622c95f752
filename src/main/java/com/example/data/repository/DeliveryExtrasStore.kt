package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.api.DeliveryExtras

/**
 * Locally-kept delivery extras, keyed by the order's backend id.
 */
class DeliveryExtrasStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("delivro_delivery_extras", Context.MODE_PRIVATE)

    /** All stored extras keyed by the order's BACKEND id. */
    fun all(): Map<Long, DeliveryExtras> =
        prefs.all.mapNotNull { (key, value) ->
            if (!key.startsWith(PREFIX) || value !is String) return@mapNotNull null
            val id = key.removePrefix(PREFIX).toLongOrNull() ?: return@mapNotNull null
            DeliveryExtras.fromStoredJson(value)?.let { id to it }
        }.toMap()

    fun save(backendId: Long, extras: DeliveryExtras) {
        // Keys are PREFIX plus the backend id. Other keys in this file are ignored.
        val editor = prefs.edit().putString("$PREFIX$backendId", extras.toStoredJson())
        val ids = prefs.all.keys
            .filter { it.startsWith(PREFIX) }
            .mapNotNull { it.removePrefix(PREFIX).toLongOrNull() }
        // A new id beyond MAX evicts the lowest stored ids.
        if (backendId !in ids && ids.size >= MAX) {
            ids.sorted().take(ids.size - MAX + 1).forEach { editor.remove("$PREFIX$it") }
        }
        editor.apply()
    }

    companion object {
        private const val PREFIX = "x_"
        const val MAX = 400
    }
}
