/*
 * Holds the English, French and Arabic labels for splitting a pizza into 2, 3 or 4 parts, and for
 * the error and retry action of order tracking, all in one read-only map of fd170_ keys.
 */
package com.example.ui.components

/**
 * Libellés trilingues (EN/FR/AR) des parts de pizza et du suivi de commande.
 */
internal object TranslationsFood170 {

    /**
     * fd170_dec_hint takes one integer through %1$d, so formatting it with 4 gives "Each part is
     * 1/4 of the pizza". The fd170_lbl_ entries are upper-case forms of the split choices; Arabic
     * has no letter case, so its texts match the fd170_dec_ entries.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        // --- Parts de pizza ---
        "fd170_dec_title" to t3(
            "Split", "Découpe", "التقسيم"
        ),
        "fd170_dec_2" to t3("2 halves", "2 moitiés", "نصفان"),
        "fd170_dec_3" to t3("3 thirds", "3 tiers", "3 أثلاث"),
        "fd170_dec_4" to t3("4 quarters", "4 quarts", "4 أرباع"),
        // Une part vaut 1/N de la pizza.
        "fd170_dec_hint" to t3(
            "Each part is 1/%1\$d of the pizza. You can use the same flavour on several parts.",
            "Chaque part vaut 1/%1\$d de la pizza. Un même parfum peut prendre plusieurs parts.",
            "كل جزء يساوي 1/%1\$d من البيتزا. يمكن استعمال النكهة نفسها في عدة أجزاء."
        ),
        "fd170_lbl_2" to t3("2 HALVES", "2 MOITIES", "نصفان"),
        "fd170_lbl_3" to t3("3 THIRDS", "3 TIERS", "3 أثلاث"),
        "fd170_lbl_4" to t3("4 QUARTERS", "4 QUARTS", "4 أرباع"),

        // --- Suivi de commande ---
        "fd170_track_err" to t3(
            "Could not read this order. Check your connection and try again.",
            "Impossible de lire la commande, réessayez.",
            "تعذّرت قراءة الطلب، أعد المحاولة."
        ),
        "fd170_retry" to t3("Try again", "Réessayer", "أعد المحاولة"),
    )
}
