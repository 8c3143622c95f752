package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.api.CourierCommission
import org.json.JSONObject

/**
 * Per-delivery commission previews kept locally, keyed by the order's backend id.
 */
class CourierCommissionStore(context: Context) {

    /**
     * Keys are "c_" plus the backend id; all() and save() both take the id back out of that form.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("delivro_courier_commission", Context.MODE_PRIVATE)

    /** Map of backend order id -> last-known commission preview. */
    fun all(): Map<Long, CourierCommission> =
        prefs.all.mapNotNull { (key, value) ->
            val id = key.removePrefix("c_").toLongOrNull() ?: return@mapNotNull null
            val json = value as? String ?: return@mapNotNull null
            decode(json)?.let { id to it }
        }.toMap()

    /**
     * Eviction is worked out from the entries stored before this put, and it runs only when
     * backendId is not yet stored. With 400 stored, saving a new id removes one other lowest id.
     */
    fun save(backendId: Long, c: CourierCommission) {
        val editor = prefs.edit().putString("c_$backendId", encode(c))
        val ids = prefs.all.keys.mapNotNull { it.removePrefix("c_").toLongOrNull() }
        // Evict the lowest ids (never the one being saved) to stay within MAX entries.
        if (ids.size >= MAX && backendId !in ids) {
            // Example: 400 ids stored gives take(1).
            ids.sorted().take(ids.size - MAX + 1).forEach { editor.remove("c_$it") }
        }
        editor.apply()
    }

    companion object {
        const val MAX = 400
        /**
         * Null fields are written as JSON null so the keys stay present. decode() turns them back
         * into null.
         */
        fun encode(c: CourierCommission): String = JSONObject()
            .put("amount", c.amount)
            .put("label", c.label ?: JSONObject.NULL)
            .put("net", c.net ?: JSONObject.NULL)
            .put("final", c.final)
            .put("price", c.price ?: JSONObject.NULL)
            .toString()

        /**
         * isNull covers both a missing key and JSON null. optDouble gives NaN for text that is not
         * a number, and that becomes null here.
         */
        private fun num(o: JSONObject, k: String): Double? =
            if (o.isNull(k)) null else o.optDouble(k).takeUnless { it.isNaN() }

        /**
         * Bad JSON, or a missing or non-numeric amount, gives null, so all() skips that entry.
         */
        fun decode(raw: String): CourierCommission? = runCatching {
            val o = JSONObject(raw)
            CourierCommission(
                amount = num(o, "amount") ?: return@runCatching null,
                label = if (o.isNull("label")) null else o.optString("label").ifBlank { null },
                net = num(o, "net"),
                final = o.optBoolean("final", false),
                price = num(o, "price"),
            )
        }.getOrNull()
    }
}
