/*
 * Turns a courier history response into typed objects. answer normalizes the body into an object
 * with a jobs array and an optional totals object. job converts each entry into a
 * CourierHistoryJob, and pick and period read the day, week and month totals by trying alternative
 * key names in order. The object holds no mutable state; only the key lists are shared. A bad jobs
 * entry is dropped, but a body that cannot be parsed throws JSONException.
 */
package com.example.api

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parseurs purs de l'historique des courses du livreur — aucun état.
 */
object CourierHistoryParse {

    /** JSON nullable + clés variables → Long tolérant. */
    private fun JSONObject.lOrNull(key: String): Long? =
        if (has(key) && !isNull(key)) optLong(key) else null

    /**
     * When the key yields no text, or parsing yields null, the result is 0L, so an absent date
     * becomes 0 rather than null.
     */
    private fun JSONObject.ms(key: String) = textOrNull(key)?.let(CourierJobsApi::parseIsoMillis) ?: 0L

    /** Wilaya à deux étages : objet imbriqué OU code plat → objet. */
    private fun wilaya(o: JSONObject, key: String): Wilaya? {
        // A nested object under the key takes precedence over a flat numeric code.
        o.optJSONObject(key)?.let { return LdParse.wilaya(it) }
        if (!o.has(key) || o.isNull(key)) return null
        // optInt gives 0 for non-numeric values, so "16" becomes code 16 while "abc" becomes 0 and
        // then null.
        val code = o.optInt(key, 0)
        // The flat form carries no name.
        return if (code > 0) Wilaya(code = code, fr = "", ar = "") else null
    }

    fun job(o: JSONObject): CourierHistoryJob? {
        val id = o.optLong("id", 0L)
        // An entry without a positive id is rejected; answer drops it through mapNotNull.
        if (id <= 0L) return null

        val ldObj = o.optJSONObject("long_distance")
        // The key may hold either a nested object or only a boolean true; both mark the job as
        // long-distance.
        val hasLd = ldObj != null ||
            o.optBoolean("long_distance", false)
        val ld = if (hasLd) {
            // Each field prefers the nested value and falls back to the flat top-level keys, and
            // withoutCode is true if any of the three sources says so. If LdParse.info yields
            // null, an LdInfo is built from the flat keys alone.
            LdParse.info(o.optJSONObject("long_distance"))?.copy(
                fromWilaya = LdParse.info(o.optJSONObject("long_distance"))?.fromWilaya
                    ?: wilaya(o, "from_wilaya"),
                toWilaya = LdParse.info(o.optJSONObject("long_distance"))?.toWilaya
                    ?: wilaya(o, "to_wilaya"),
                withoutCode = LdParse.info(o.optJSONObject("long_distance"))?.withoutCode == true
                    || o.optBoolean("without_code", false)
                    || o.optBoolean("delivered_without_code", false),
                returnOf = LdParse.info(o.optJSONObject("long_distance"))?.returnOf ?: o.lOrNull("return_of"),
                returnId = LdParse.info(o.optJSONObject("long_distance"))?.returnId ?: o.lOrNull("return_id"),
            ) ?: LdInfo(
                fromWilaya = wilaya(o, "from_wilaya"),
                toWilaya = wilaya(o, "to_wilaya"),
                withoutCode = o.optBoolean("without_code", false) || o.optBoolean("delivered_without_code", false),
                returnOf = o.lOrNull("return_of"),
                returnId = o.lOrNull("return_id"),
            )
        } else null

        // Uppercasing lets a lowercase "returned" match the RETURNED check below; a missing status
        // is treated as delivered.
        val status = o.textOrNull("status")?.uppercase() ?: "DELIVERED"
        val createdAt = o.ms("created_at")
        val assignedAt = o.ms("assigned_at")
        val deliveredAt = o.ms("delivered_at")

        // A cod_amount of zero or less becomes null, and commissionFinal is true when absent.
        // returned needs only one signal, so status "returned" with no flags still gives true, as
        // does a return_id in nested or flat form.
        return CourierHistoryJob(
            id = id,
            createdAtMs = createdAt,
            assignedAtMs = assignedAt,
            deliveredAtMs = deliveredAt,
            status = status,
            parcelType = o.textOrNull("parcel_type").orEmpty(),
            pickup = o.textOrNull("pickup_address").orEmpty(),
            dropoff = o.textOrNull("dropoff_address").orEmpty(),
            price = o.numOrNull("price") ?: 0.0,
            commission = o.numOrNull("courier_commission"),
            commissionFinal = o.optBoolean("commission_final", true),
            commissionLabel = o.textOrNull("courier_commission_label"),
            // Clé réelle du champ : `courier_net` (pas `net`).
            net = o.numOrNull("courier_net"),
            codAmount = o.numOrNull("cod_amount")?.takeIf { it > 0.0 },
            longDistance = ld,
            // Retour si indicateur explicite (returned / is_return / status=RETURNED)
            // OU jeton de retour (return_id) présent.
            returned = status == "RETURNED"
                || o.optBoolean("returned", false)
                || o.optBoolean("is_return", false)
                || ld?.returnId != null,
        )
    }

    private fun JSONObject.firstNum(vararg keys: String): Double? =
        keys.firstNotNullOfOrNull { numOrNull(it) }

    /** Agrégat d'une période : clés variables ; à défaut, net = prix − commission. */
    fun period(o: JSONObject?): CourierPeriodTotals? {
        if (o == null) return null
        // The count is required, so an object without any count key yields null and pick moves on;
        // a count of 3.0 becomes 3.
        val count = o.firstNum("count", "jobs", "n", "nombre", "deliveries", "delivered") ?: return null
        val price = o.firstNum("price", "prix", "gross", "total_price", "total", "amount", "fares") ?: 0.0
        val commission = o.firstNum("commission", "commissions", "courier_commission", "total_commission") ?: 0.0
        // With price 1000, commission 150 and no net key, net is 850.
        val net = o.firstNum("net", "courier_net", "total_net") ?: (price - commission)
        return CourierPeriodTotals(count.toInt(), price, commission, net)
    }

    /**
     * The first candidate key whose object parses wins. If "jour" lacks a count but "24h" has one,
     * the 24h figures are used.
     */
    private fun pick(t: JSONObject, keys: List<String>): CourierPeriodTotals? =
        keys.firstNotNullOfOrNull { period(t.optJSONObject(it)) }

    /** Réponse complète : accepte l'objet enveloppe OU un tableau de courses brutes. */
    @Throws(JSONException::class)
    fun answer(body: String): CourierHistoryAnswer {
        val text = body.trim()
        // A bare array is wrapped as the jobs entry of a new object, so it carries no totals and
        // today, week and month come out null.
        val root = if (text.startsWith("[")) JSONObject().put("jobs", JSONArray(text))
        else JSONObject(text)

        val arr = root.optJSONArray("jobs") ?: JSONArray()
        // runCatching isolates each failure, and elements that are not objects give null from
        // optJSONObject and are skipped.
        val jobs = (0 until arr.length()).mapNotNull { i ->
            runCatching { arr.optJSONObject(i)?.let(CourierHistoryParse::job) }.getOrNull()
        }

        val t = root.optJSONObject("totals")
        return CourierHistoryAnswer(
            jobs = jobs,
            today = t?.let { pick(it, dayKeys) },
            week = t?.let { pick(it, weekKeys) },
            month = t?.let { pick(it, monthKeys) },
        )
    }

    /**
     * Order sets precedence when several of these keys are present.
     */
    private val dayKeys = listOf("today", "day", "jour", "1d", "d1", "last_1_day", "last_day", "24h")
    private val weekKeys = listOf("week", "7d", "d7", "7_days", "days_7", "last_7_days", "seven_days", "semaine")
    private val monthKeys = listOf("month", "30d", "d30", "30_days", "days_30", "last_30_days", "thirty_days", "mois")
}
