package com.example.api

/**
 * Index de recherche d'un menu, portable (test JVM). Construit depuis la LISTE PLATE des
 * {@link FoodMenuItem} avec leurs familles dénormalisées. {@link #search(String)} renvoie les plats
 * qui CONTIENNENT la requête sur désignation/description, AVEC leur famille ; l'ordre est stable par rang.
 */
class MenuIndex(items: List<FoodMenuItem>) {
    private class Entry(val item: FoodMenuItem, val famille: String, val name: String, val desc: String)

    // Pré-normalise les textes du menu une fois à la construction.
    private val entries: List<Entry> = items.map { i ->
        Entry(i, i.famille.ifBlank { "…" }, MenuText.normalize(i.designation), MenuText.normalize(i.description))
    }

    /** Nombre d'entrées indexées. */
    val size: Int get() = entries.size

    /**
     * Plats qui CONTIENNENT `query` (normalisée), chaque résultat avec sa famille. Vide si requête
     * vide/blanche. Tri : nom commence par la requête → nom contient → description seule. Stable par rang.
     */
    fun search(query: String): List<MenuHit> {
        val q = MenuText.normalize(query)
        if (q.isEmpty()) return emptyList()
        // Splitting on a single space is enough because normalize has already collapsed runs of
        // whitespace.
        val toks = q.split(' ')
        val scored = ArrayList<Pair<Int, Entry>>()
        for (e in entries) {
            var nameAll = true
            var any = true
            for (t in toks) {
                val inName = e.name.contains(t)
                val inDesc = e.desc.contains(t)
                if (!inName) nameAll = false
                // Each token must appear in the name or the description, and one miss drops the
                // entry.
                if (!inName && !inDesc) { any = false; break }
            }
            // Rank 0 needs the whole query as a name prefix: "pizza four" ranks "pizza four
            // cheese" 0 and "big pizza four" 1.
            if (any) scored += Pair(if (nameAll && e.name.startsWith(q)) 0 else if (nameAll) 1 else 2, e)
        }
        // sortedBy is stable, so entries of equal rank keep menu order.
        return scored.sortedBy { it.first }.map { MenuHit(it.second.item, it.second.famille) }
    }
}
