package com.example.api

import java.text.Normalizer

/**
 * Normalisation de recherche du menu, portable (test JVM) — pur, sans Android : minuscules →
 * guillemets typo ramenés à {@code '} → ligatures ({@code œ}→{@code oe}, {@code æ}→{@code ae},
 * {@code ß}→{@code ss}, {@code ø}→{@code o}, {@code ł}→{@code l}) et fusion des variantes arabes
 * ({@code ى/ئ→ي}, {@code آ/أ/إ/ٱ→ا}, {@code ؤ→و}, {@code ة→ه}), tatwîl retiré → NFD + suppression
 * des marques (accents) → espaces dédoublonnés/trim. Symétrique pour les textes du menu ET la saisie.
 */
object MenuText {

    private val marks = Regex("\\p{M}+")
    private val spaces = Regex("\\s+")

    /** Projection de recherche normalisée de {@code raw} (minuscules, sans accent, fusionné, dédoublonné). */
    fun normalize(raw: String): String {
        if (raw.isEmpty()) return ""
        val sb = StringBuilder(raw.length)
        // Lowercasing first lets the table catch capitals too, so "Œ" becomes "oe".
        for (ch in raw.lowercase()) when (ch) {
            'œ' -> sb.append("oe"); 'æ' -> sb.append("ae"); 'ß' -> sb.append("ss")
            'ø' -> sb.append('o'); 'ł' -> sb.append('l')
            'آ','أ','إ','ٱ' -> sb.append('ا') // alif hamza
            'ى','ئ' -> sb.append('ي')          // yaa variantes → yaa
            'ة' -> sb.append('ه')                  // taa marbuta → haa
            'ؤ' -> sb.append('و')                  // hamza sur waw
            'ـ' -> Unit                            // tatwîl (allongement calligraphique)
            '’','‘','`','´' -> sb.append('\'')
            else -> sb.append(ch)
        }
        // Ligatures are mapped by hand because NFD does not decompose œ, æ, ß, ø or ł.
        val nfd = Normalizer.normalize(sb, Normalizer.Form.NFD) // décompose é → e + marque
        // Removing marks also drops Arabic short vowels, and " Crème  Brûlée " ends as "creme
        // brulee".
        return nfd.replace(marks, "").replace(spaces, " ").trim()
    }
}
