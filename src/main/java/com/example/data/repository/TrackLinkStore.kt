package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences

/**
 * The tracking link per order, keyed by the order's backend id, plus a stored
 * tracking-availability flag.
 */
class TrackLinkStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("delivro_track_links", Context.MODE_PRIVATE)

    /** All stored tracking links keyed by the order's BACKEND id. */
    fun all(): Map<Long, String> =
        prefs.all.mapNotNull { (key, value) ->
            if (!key.startsWith(PREFIX) || value !is String || value.isBlank()) return@mapNotNull null
            key.removePrefix(PREFIX).toLongOrNull()?.let { it to value }
        }.toMap()

    fun link(backendId: Long): String? =
        prefs.getString("$PREFIX$backendId", null)?.takeIf(String::isNotBlank)

    fun save(backendId: Long, url: String) {
        val editor = prefs.edit().putString("$PREFIX$backendId", url)
        val ids = prefs.all.keys
            .filter { it.startsWith(PREFIX) }
            .mapNotNull { it.removePrefix(PREFIX).toLongOrNull() }
        // A new id beyond MAX evicts the lowest stored ids.
        if (backendId !in ids && ids.size >= MAX) {
            ids.sorted().take(ids.size - MAX + 1).forEach { editor.remove("$PREFIX$it") }
        }
        editor.apply()
    }

    /** Last stored availability; false until set. */
    fun supported(): Boolean = prefs.getBoolean(SUPPORTED, false)

    fun setSupported(value: Boolean) {
        prefs.edit().putBoolean(SUPPORTED, value).apply()
    }

    companion object {
        private const val PREFIX = "t_"
        private const val SUPPORTED = "supported"
        const val MAX = 400
    }
}
