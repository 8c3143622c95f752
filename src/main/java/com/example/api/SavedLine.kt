/*
 * Holds one saved cart line with its chosen options, while label builds the display name from
 * designation and parts.
 */
package com.example.api

/** Une ligne d'un panier sauvé. */
data class SavedLine(
    val idProduit: Int,
    val designation: String,
    val quantite: Int,
    val note: String,
    val supplements: List<SavedOption>,
    val parfums: List<SavedOption> = emptyList(),
    val parts: Int = 0,
    val total: Double = 0.0,
    val extra: String = ""
) {
    /**
     * Without a PARTS_WORDS entry for parts, label is the bare designation; otherwise the word
     * follows in parentheses.
     */
    val label get() = designation + (FoodHistory.PARTS_WORDS[parts]?.let { " ($it)" } ?: "")
}
