package com.example.api

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

// Historique de commandes propre à Delivro : l'appli stocke localement les
// commandes passées depuis l'appli.
//
// Isolation par N° DE TÉLÉPHONE : l'historique est rattaché au N° (chiffres
// seuls). Un utilisateur qui change de N° dans "Mon profil" ne voit plus les
// commandes de son ancien N° ; elles sont remplacées dès qu'une commande est
// enregistrée avec le nouveau N°.
//
// Liste des 3 dernières commandes par restaurant par défaut ; le reorder
// se base sur l'id_produit stable, pas la désignation libre.
//
// Stockage borné : 10 commandes par restaurant, 60 au total.
//
// Format : 1 JSON unique dans SharedPreferences.

object FoodHistory {
    // Politique de stockage :
    // 10 commandes max par restaurant, 60 toutes commandes confondues.
    const val PER_RESTO = 10
    const val MAX_TOTAL = 60

    private const val PREFS = "delivro_food_history"

    internal val PARTS_WORDS = mapOf(2 to "2 MOITIES", 3 to "3 TIERS", 4 to "4 QUARTS")

    // Champs Delivro connus — tout le reste est conservé tel quel dans
    // `extra` au lieu d'être jeté.
    private val KNOWN_LINE = setOf(
        "id_produit","designation","quantite","note","supplements","parfums","parts","total",
    )
    private val KNOWN_ORDER = setOf(
        "order_id","resto_id","resto_name","at","subtotal","total","lines",
    )

    fun lineOf(cart: FoodCartLine) = SavedLine(
        idProduit = cart.item.idProduit, designation = cart.item.designation,
        quantite = cart.quantite, note = cart.note,
        supplements = cart.supplements.map { SavedOption(it.idProduit, it.designation, it.prix) },
        parfums = cart.parfums.map { SavedOption(it.idProduit, it.designation, it.prix) },
        parts = cart.nParts, total = cart.lineTotal,
    )

    private fun optionToJson(o: SavedOption) = JSONObject()
        .put("id", o.id).put("designation", o.designation).put("prix", o.prix)

    private fun optionsFrom(a: JSONArray?): List<SavedOption> =
        (0 until (a?.length() ?: 0)).mapNotNull { i ->
            val o = a?.optJSONObject(i) ?: return@mapNotNull null
            // id natif ("id") ou, à défaut, "id_produit".
            val id = o.optInt("id", o.optInt("id_produit", 0))
            if (id <= 0) null else SavedOption(id, o.optString("designation"), o.optDouble("prix", 0.0))
        }

    // Champs du JSON que Delivro ne connaît pas, conservés tels quels.
    private fun extraOf(o: JSONObject, known: Set<String>): String {
        val rest = JSONObject()
        o.keys().forEach { k -> if (k !in known) rest.put(k, o.get(k)) }
        // An empty string means no unknown fields, and applyExtra skips it.
        return if (rest.length() == 0) "" else rest.toString()
    }

    private fun applyExtra(target: JSONObject, extra: String) {
        if (extra.isBlank()) return
        runCatching {
            val rest = JSONObject(extra)
            // Keys from extra never overwrite a field that is already written. If extra cannot be
            // parsed, it is silently skipped.
            rest.keys().forEach { k -> if (!target.has(k)) target.put(k, rest.get(k)) }
        }
    }

    private fun lineToJson(l: SavedLine) = JSONObject()
        .put("id_produit", l.idProduit).put("designation", l.designation)
        .put("quantite", l.quantite).put("note", l.note)
        .put("supplements", JSONArray(l.supplements.map { optionToJson(it) }))
        .put("parfums", JSONArray(l.parfums.map { optionToJson(it) }))
        .put("parts", l.parts).put("total", l.total)
        .apply { applyExtra(this, l.extra) }

    private fun lineFromJson(o: JSONObject): SavedLine? {
        val id = o.optInt("id_produit", 0)
        if (id <= 0) return null
        return SavedLine(
            idProduit = id,
            designation = o.optString("designation"),
            quantite = o.optInt("quantite", 1).coerceIn(1, 99),
            note = o.optString("note").let { if (it == "null") "" else it },
            supplements = optionsFrom(o.optJSONArray("supplements")),
            parfums = optionsFrom(o.optJSONArray("parfums")),
            parts = o.optInt("parts", 0),
            total = o.optDouble("total", 0.0),
            extra = extraOf(o, KNOWN_LINE),
        )
    }

    private fun orderToJson(o: SavedOrder) = JSONObject()
        .put("order_id", o.orderId).put("resto_id", o.restoId).put("resto_name", o.restoName)
        .put("at", o.at).put("subtotal", o.subtotal).put("total", o.total)
        .put("lines", JSONArray(o.lines.map { lineToJson(it) }))
        .apply { applyExtra(this, o.extra) }

    private fun orderFromJson(o: JSONObject): SavedOrder? {
        val restoId = o.optString("resto_id")
        val lines = (0 until (o.optJSONArray("lines")?.length() ?: 0))
            .mapNotNull { lineFromJson(o.getJSONArray("lines").getJSONObject(it)) }
        // An order with no resto_id, or with no line that has a positive id_produit, is dropped.
        if (restoId.isBlank() || lines.isEmpty()) return null
        return SavedOrder(
            orderId = o.optLong("order_id", 0L),
            restoId = restoId,
            restoName = o.optString("resto_name").ifBlank { restoId },
            at = o.optLong("at", 0L),
            subtotal = o.optDouble("subtotal", 0.0),
            total = o.optDouble("total", 0.0),
            lines = lines,
            extra = extraOf(o, KNOWN_ORDER),
        )
    }

    /**
     * The phone is stored as digits only, under format version 1.
     */
    internal fun encode(phone: String, orders: List<SavedOrder>): String =
        JSONObject().put("v", 1).put("phone", digits(phone))
            .put("orders", JSONArray(orders.map { orderToJson(it) })).toString()

    internal fun decode(json: String?): Pair<String, List<SavedOrder>> {
        // Null, blank or unparsable data yields an empty owner. samePhone then rejects every
        // caller.
        if (json.isNullOrBlank()) return "" to emptyList()
        return runCatching {
            val root = JSONObject(json)
            val arr = root.optJSONArray("orders") ?: JSONArray()
            root.optString("phone") to (0 until arr.length()).mapNotNull { i ->
                // Une commande illisible est ignorée, pas un crash.
                runCatching { orderFromJson(arr.getJSONObject(i)) }.getOrNull()
            }
        }.getOrDefault("" to emptyList())
    }

    internal fun digits(phone: String) = phone.filter { it.isDigit() }

    // Deux écritures du même n° (avec/sans indicatif) doivent tomber sur le
    // même historique — on compare sur les 9 derniers chiffres (au moins 6).
    internal fun samePhone(a: String, b: String): Boolean {
        val na = digits(a).takeLast(9)
        val nb = digits(b).takeLast(9)
        // "+33 6 12 34 56 78" and "06 12 34 56 78" both end in "612345678", so they match. An
        // empty or too-short owner, such as after a failed decode, never matches any phone.
        return na.length >= 6 && na == nb
    }

    // Logique pure : insère `order` (dédupliqué sur un orderId non nul),
    // trie par date décroissante, plafonne par restaurant puis globalement.
    fun add(existing: List<SavedOrder>, order: SavedOrder): List<SavedOrder> {
        // Orders with orderId 0 are never treated as duplicates, so each one is kept as a separate
        // entry.
        val withoutDup = existing.filterNot { order.orderId != 0L && it.orderId == order.orderId }
        val merged = (listOf(order) + withoutDup).sortedByDescending { it.at }
        val perResto = mutableMapOf<String, Int>()
        // The per-restaurant count runs in newest-first order, so the 10 newest orders of each
        // restaurant survive. The cap must be applied after the sort.
        val kept = merged.filter { o ->
            val n = (perResto[o.restoId] ?: 0) + 1; perResto[o.restoId] = n; n <= PER_RESTO
        }
        // The global cap comes after the per-restaurant cap. The 60 kept are the newest among
        // those already trimmed per restaurant.
        return kept.take(MAX_TOTAL)
    }

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private const val KEY = "data"

    @Synchronized
    fun orders(ctx: Context, phone: String): List<SavedOrder> {
        val (owner, list) = decode(prefs(ctx).getString(KEY, null))
        if (!samePhone(owner, phone)) return emptyList()
        // The list is re-sorted on read, so newest-first does not depend on the stored order.
        return list.sortedByDescending { it.at }
    }

    // Les N dernières commandes de CE restaurant (défaut 3).
    fun forResto(ctx: Context, phone: String, restoId: String, limit: Int = 3) =
        orders(ctx, phone).filter { it.restoId == restoId }.take(limit)

    /**
     * An orderId of 0 is never looked up, because 0 means the id is unknown.
     */
    fun find(ctx: Context, phone: String, orderId: Long) =
        if (orderId == 0L) null else orders(ctx, phone).firstOrNull { it.orderId == orderId }

    @Synchronized
    fun record(ctx: Context, phone: String, order: SavedOrder) {
        runCatching {
            // This return leaves record itself, because runCatching is inline. A number with fewer
            // than 6 digits, or an order with no lines, writes nothing.
            if (digits(phone).length < 6 || order.lines.isEmpty()) return // invité sans N° exploitable : jamais d'historique
            val (owner, list) = decode(prefs(ctx).getString(KEY, null))
            // When the stored owner differs, the previous history is dropped and only the new
            // order is written.
            val base = if (samePhone(owner, phone)) list else emptyList()
            prefs(ctx).edit().putString(KEY, encode(phone, add(base, order))).apply()
        }
    }

    // Efface tout l'historique local.
    @Synchronized
    fun clear(ctx: Context) { runCatching { prefs(ctx).edit().remove(KEY).apply() } }

    // Adaptateur : traduit une commande renvoyée par le serveur vers le même
    // format SavedOrder utilisé par l'historique local — Remake fonctionne
    // pareil, peu importe la source de la commande. Le total d'une ligne est
    // recalculé comme (prix unitaire + suppléments) × quantité ; les parfums
    // sont reconstitués sans prix propre (designation uniquement).
    // Suffixe "(2 MOITIES)", "(3 TIERS)" ou "(4 QUARTS)" en fin de désignation.
    private val SUFFIX_PARTS = Regex("\\s*\\((?:2 MOITIES|3 TIERS|4 QUARTS)\\)\\s*$")

    /**
     * A created_at that cannot be parsed becomes 0, which sorts such orders last.
     */
    private fun serverTime(raw: String): Long = ServerTime.parseMillis(raw) ?: 0L

    fun fromServer(o: JSONObject): SavedOrder? {
        val arr = o.optJSONArray("items") ?: return null
        val lines = (0 until arr.length()).mapNotNull { i ->
            val l = arr.optJSONObject(i) ?: return@mapNotNull null
            val id = l.optInt("id_produit", 0); if (id <= 0) return@mapNotNull null
            val qty = l.optInt("quantite", 1).coerceIn(1, 99)
            val unitPrix = l.optDouble("prix", 0.0)
            val supplements = optionsFrom(l.optJSONArray("supplements"))
            val nParts = l.optInt("parts", 0)
            // Chaque parfum est répété selon sa part "x/y" : x × nParts / y
            // fois (au moins 1) ; sans part indiquée, il couvre toutes les parts.
            val parfums = buildList {
                // Parfums are read only when the line declares a positive parts count.
                if (nParts > 0) l.optJSONArray("parfums")?.let { arr ->
                    for (j in 0 until arr.length()) {
                        val pf = arr.optJSONObject(j) ?: continue
                        val pid = pf.optInt("id_produit", 0)
                        val opt = SavedOption(pid, pf.optString("designation"), 0.0)
                        val partStr = pf.optString("part").trim()
                        val count = if (partStr.isEmpty()) {
                            nParts // un seul parfum pour toute la part → tous les "tours"
                        } else {
                            val fraction = partStr.split('/')
                            val num = fraction.getOrNull(0)?.toIntOrNull() ?: 1
                            val den = fraction.getOrNull(1)?.toIntOrNull() ?: nParts
                            // A missing numerator counts as 1 and a missing denominator as nParts,
                            // so a plain "1" gives one slot. Example with nParts = 4: "1/2" gives
                            // 1 × 4 / 2 = 2 copies. With nParts = 2, "1/3" gives 2 / 3 = 0 in
                            // integer division, which is raised to 1. A zero or negative
                            // denominator also gives 1.
                            if (den <= 0) 1 else (num * nParts / den).coerceAtLeast(1)
                        }
                        if (opt.id > 0) repeat(count) { add(opt) }
                    }
                }
            }
            // La désignation serveur peut porter un suffixe de parts
            // ("… (2 MOITIES)", "… (4 QUARTS)") : l'historique stocke la base.
            val baseDesignation = l.optString("designation").replace(SUFFIX_PARTS, "")
            val note = l.optString("note").let { if (it == "null") "" else it }
            // Sans parfum retenu, la ligne n'a pas de parts.
            val effectiveParts = if (parfums.isNotEmpty()) nParts else 0
            val prixSup = supplements.sumOf { it.prix }
            // Champs que Delivro ne gère pas mais que le serveur a envoyés :
            // conservés tels quels, renvoyés au rejeu.
            val itemExtra = extraOf(l, KNOWN_LINE + setOf("prix", "id_produit"))
            SavedLine(
                idProduit = id, designation = baseDesignation,
                quantite = qty, note = note,
                supplements = supplements, parfums = parfums, parts = effectiveParts,
                total = (unitPrix + prixSup) * qty, extra = itemExtra,
            )
        }
        if (lines.isEmpty()) return null
        val restoId = o.optString("resto_id")
        return SavedOrder(
            orderId = o.optLong("id", 0L),
            restoId = restoId,
            restoName = o.optString("resto_name").let { if (it.isBlank() || it == "null") restoId else it },
            at = serverTime(o.optString("created_at")),
            subtotal = o.optDouble("subtotal", 0.0), total = o.optDouble("total", 0.0),
            lines = lines,
        )
    }
}
