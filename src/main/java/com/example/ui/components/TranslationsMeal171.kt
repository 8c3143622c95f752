/*
 * Holds the English, French and Arabic names of the dish container types, plus a carrying hint for
 * the large box.
 */
package com.example.ui.components

/**
 * Libellés trilingues (EN/FR/AR) des contenants de plats.
 */
internal object TranslationsMeal171 {

    /**
     * m171_big has the same English and French text, and its Arabic text keeps MEGA in Latin
     * letters.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "m171_big" to t3("Pizza MEGA", "Pizza MEGA", "بيتزا MEGA"),
        "m171_pizza" to t3("Pizza", "Pizza", "بيتزا"),
        "m171_box" to t3("Meal box", "Box repas", "علبة وجبة"),
        "m171_big_hint" to t3(
            "Large box: bring a big bag and keep it flat.",
            "Grande boîte : prévoyez un grand sac, à porter à plat.",
            "علبة كبيرة: احضر حقيبة كبيرة واحملها أفقياً.",
        ),
    )
}
