/*
 * Holds a saved order with its totals and lines, and renders each line as quantity-and-label text,
 * joined into a single comma-separated summary.
 */
package com.example.api

/** Une commande sauvegardée. */
data class SavedOrder(
    val orderId: Long,
    val restoId: String,
    val restoName: String,
    val at: Long,
    val subtotal: Double,
    val total: Double,
    val lines: List<SavedLine>,
    val extra: String = "",
) {
    /**
     * With no lines this returns an empty string; two lines give, for example, "2 × A, 1 × B".
     */
    fun summary(): String =
        summaryLines().joinToString(", ")
    /**
     * U+2068 and U+2069 are the Unicode first-strong isolate and pop-directional-isolate marks;
     * they keep a right-to-left label from reordering the quantity beside it.
     */
    fun summaryLines(): List<String> =
        lines.map { "${it.quantite} × \u2068${it.label}\u2069" }
}
