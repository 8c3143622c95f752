package com.example.api

import kotlin.math.abs

object FoodReorder {
    /**
     * Reconstruit un panier depuis une commande sauvegardée contre le menu
     * courant : on ne remet que ce qui est encore offert — un article
     * indisponible ou un parfum disparu exclut la ligne et la nomme dans
     * [ReorderResult.missing] ; un supplément disparu est nommé et omis. Un
     * total recalculé différent du total sauvegardé lève
     * [ReorderResult.priceChanged].
     */
    fun rebuild(saved: List<SavedLine>, menu: RestoMenu): ReorderResult {
        val byId = menu.items.associateBy { it.idProduit }
        val restored = mutableListOf<FoodCartLine>()
        // A linked set names each missing label once and keeps the order of the saved lines.
        val missing = linkedSetOf<String>()
        var priceChanged = false
        for (line in saved) {
            val article = byId[line.idProduit]
            if (article == null || !article.disponible) {
                missing += line.label
                continue
            }
            val parfums: List<FoodSupItem> = if (article.enParts) {
                // Un éclaté doit avoir entre 2 et [parts] parfums.
                if (line.parfums.size !in 2..article.parts) {
                    missing += line.label
                    continue
                }
                val offered = article.parfums.associateBy { it.idProduit }
                val gone = line.parfums.filter { offered[it.id] == null }
                    .map { it.designation }.distinct()
                if (gone.isNotEmpty()) {
                    missing += "${article.designation} (${gone.joinToString(", ")})"
                    continue
                }
                // getValue cannot throw here, because every id was found in offered just above.
                line.parfums.map { offered.getValue(it.id) }
            } else {
                // A saved line with flavours on an article that is no longer split is treated as
                // unavailable.
                if (line.parfums.isNotEmpty()) {
                    missing += line.label
                    continue
                }
                emptyList()
            }
            // The article's own supplements take priority. The menu-wide pool is the fallback only
            // when the article lists none.
            val offeredSups = (article.supplements.ifEmpty {
                menu.supplements.flatMap { it.items }
            }).associateBy { it.idProduit }
            val sups = mutableListOf<FoodSupItem>()
            for (s in line.supplements) {
                val now = offeredSups[s.id]
                // A vanished supplement is named but does not drop the line.
                if (now == null) {
                    missing += "${s.designation} (${article.designation})"
                } else if (sups.none { it.idProduit == now.idProduit }) {
                    sups += now
                }
            }
            val cart = FoodCartLine(
                article,
                line.quantite.coerceIn(1, 99),
                line.note,
                sups,
                parfums,
            )
            // Un écart de plus de 0,5 avec le total sauvegardé signale un
            // changement de prix.
            if (line.total > 0 && abs(cart.lineTotal - line.total) > 0.5) {
                priceChanged = true
            }
            restored += cart
        }
        return ReorderResult(restored, missing.toList(), priceChanged)
    }
}
