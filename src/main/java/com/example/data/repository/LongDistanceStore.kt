package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.api.LdCodes

/**
 * Long-distance per-order state keyed by the order's BACKEND id: the pickup and delivery
 * codes (each stored only when present) and the outcome, plus the cached wilayas data.
 */
class LongDistanceStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("delivro_long_distance", Context.MODE_PRIVATE)

    /** The pickup/delivery codes stored for [backendId], or null when neither is stored. */
    fun codes(backendId: Long): LdCodes? {
        val pickup = prefs.getString("pickup_$backendId", null)
        val delivery = prefs.getString("delivery_$backendId", null)
        // Returns an LdCodes with one null side when only one code is stored.
        return if (pickup != null || delivery != null) LdCodes(pickup = pickup, delivery = delivery) else null
    }

    /**
     * A null code is skipped rather than cleared. Saving only a delivery code keeps any stored
     * pickup code, so codes accumulate per order.
     */
    fun saveCodes(backendId: Long, codes: LdCodes) {
        val editor = prefs.edit()
        codes.pickup?.let { editor.putString("pickup_$backendId", it) }
        codes.delivery?.let { editor.putString("delivery_$backendId", it) }
        editor.apply()
    }

    /** Every stored code set, keyed by backend id. Ids come from both pickup and delivery
     *  keys, so an order with only one of the codes is still included. */
    fun allCodes(): Map<Long, LdCodes> {
        val ids = prefs.all.keys.mapNotNull { key ->
            when {
                key.startsWith("pickup_") -> key.removePrefix("pickup_").toLongOrNull()
                key.startsWith("delivery_") -> key.removePrefix("delivery_").toLongOrNull()
                else -> null
            }
        }.toSet()
        // Putting the ids in a set means an order with both keys is read once.
        return ids.mapNotNull { id -> codes(id)?.let { id to it } }.toMap()
    }

    /** Stores the long-distance outcome for [backendId]. */
    fun saveOutcome(backendId: Long, outcome: String) {
        // Outcomes are never capped or evicted here.
        prefs.edit().putString("outcome_$backendId", outcome).apply()
    }

    fun outcomes(): Map<Long, String> =
        prefs.all.mapNotNull { (key, value) ->
            if (!key.startsWith("outcome_") || value !is String) return@mapNotNull null
            key.removePrefix("outcome_").toLongOrNull()?.let { it to value }
        }.toMap()

    /** Cached wilayas, stored as raw JSON plus the version it was saved under. */
    fun wilayasJson(): String? = prefs.getString("wilayas_json", null)

    fun wilayasVersion(): String? = prefs.getString("wilayas_version", null)

    /**
     * Both keys go in one apply(). A null version removes the stored version, so an older version
     * is never kept beside new JSON.
     */
    fun saveWilayas(json: String, version: String?) {
        prefs.edit()
            .putString("wilayas_json", json)
            .putString("wilayas_version", version)
            .apply()
    }
}
