package com.example.api

import kotlin.math.floor

object FoodSplit {
    /** Nombres de parts proposés (2 à [maxParts]) si [maxParts] vaut 2 à 4, sinon aucun. */
    fun options(maxParts: Int): List<Int> =
        if (maxParts in 2..4) (2..maxParts).toList() else emptyList()

    /** Prix final d'un éclaté : moyenne arrondie à l'entier le plus proche
     *  (0,5 vers le haut) ou le plus cher des parfums ; [prixProduit] si le
     *  résultat n'est pas positif ou s'il n'y a aucun parfum. */
    fun prix(prixParfums: List<Double>, methode: String, prixProduit: Double): Double {
        if (prixParfums.isEmpty()) return prixProduit
        val p = if (methode == "moyenne") {
            // For example, 9 and 10 average 9.5, which becomes 10; 9 and 9.8 average 9.4, which
            // becomes 9.
            floor(prixParfums.sum() / prixParfums.size + 0.5)
        } else {
            // Any method other than "moyenne" takes the highest flavour price.
            prixParfums.max()
        }
        // A zero or negative result falls back to the product price.
        return if (p > 0) p else prixProduit
    }

    /**
     * Redécoupe [parts] en [n] cases : la case i reçoit la part i, ou null
     * au-delà de la liste.
     */
    fun <T> redecouper(parts: List<T>, n: Int): List<T?> =
        List(n) { parts.getOrNull(it) }

    /** Plus grand commun diviseur (Euclide). */
    internal fun pgcd(a: Int, b: Int): Int = if (b == 0) a else pgcd(b, a % b)
}
