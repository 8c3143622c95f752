package com.example.data.model

/** Ajustement de prix — bornes + pas. */
object LdPrice {
    /**
     * Math.rint rounds halves to even, so 25 gives 20 and 35 gives 40.
     */
    fun round10(x: Double): Double = Math.rint(x / 10) * 10

    fun clamp(price: Double, min: Double, max: Double): Double {
        // When the bounds are inverted, the range collapses to min.
        val hi = if (max < min) min else max
        // The price is rounded before it is bounded, so the result can be a bound that is not a
        // multiple of 10.
        return round10(price).coerceIn(min, hi)
    }

    /** Bouton − / + : applique le delta puis borne le prix. */
    fun step(price: Double, delta: Int, min: Double, max: Double): Double =
        clamp(price + delta, min, max)

    /**
     * Unlike step, this compares without rounding.
     */
    fun canLower(price: Double, step: Int, min: Double): Boolean = price - step >= min

    fun canRaise(price: Double, step: Int, max: Double): Boolean = step + price <= max

    /** Prix proposé (ou la référence à défaut) ramené dans les bornes du devis. */
    fun keepInQuote(proposed: Double?, reference: Double, min: Double, max: Double): Double =
        clamp(proposed ?: reference, min, max)

    /** Prix après hausse (pas d'au moins 10), plafonné à max ; null si déjà au plafond. */
    fun raiseTarget(price: Double, step: Int, max: Double): Double? {
        val next = round10(step.coerceAtLeast(10) + price)
        // With price 1000 and step 5, max 1030 gives 1010, max 1005 gives 1005, and max ≤ 1000
        // gives null.
        return if (next <= max) next else if (max > price) max else null
    }

    fun counterOffers(price: Double, steps: List<Int>, max: Double): List<Double> =
        PricingRules.counterOffers(price, steps, max)
}
