package com.example.api

/**
 * Une ligne du panier : un plat, sa quantité, une note, ses suppléments et, pour un plat éclaté,
 * un parfum par part (un même parfum peut prendre plusieurs parts).
 */
data class FoodCartLine(
    val item: FoodMenuItem,
    val quantite: Int = 1,
    val note: String = "",
    val supplements: List<FoodSupItem> = emptyList(),
    val parfums: List<FoodSupItem> = emptyList(),
) {
    /** Nombre de parts : une par parfum, 0 pour un plat entier. */
    val nParts: Int get() = parfums.size

    /** Prix d'une unité : celui de l'éclaté d'après ses parfums, sinon le prix du plat. */
    val unitPrix: Double
        get() = if (parfums.isEmpty()) item.prix
        else FoodSplit.prix(parfums.map { it.prix }, item.methodePrix, item.prix)

    /** (prix unitaire + suppléments) × quantité. */
    val lineTotal: Double get() = (unitPrix + supplements.sumOf { it.prix }) * quantite
}
