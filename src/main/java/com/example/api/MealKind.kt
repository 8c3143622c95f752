package com.example.api

/**
 * Type de repas. Gardé en constantes String (et non un {@code enum}) ; une valeur inconnue est
 * ramenée à {@code null} par {@link #normalize}.
 */
object MealKind {
    const val BOX = "BOX"
    const val PIZZA = "PIZZA"
    const val BIG_PIZZA = "BIG_PIZZA"

    /**
     * A new kind must be added here too, or normalize maps it to null.
     */
    private val known = setOf(BOX, PIZZA, BIG_PIZZA)

    /** Valeur connue (trim + majuscules) ⇒ elle, sinon `null` (absente ou inconnue). */
    fun normalize(raw: String?): String? = raw?.trim()?.uppercase()?.takeIf { it in known }
}
