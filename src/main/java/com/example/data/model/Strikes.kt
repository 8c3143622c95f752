package com.example.data.model

/** Compteur d'annulations (anti-abus) : [count] sur [limit] par [periodDays] jours. */
data class Strikes(
    val count: Int,
    val limit: Int,
    val periodDays: Int,
    val blockHours: Int,
    /** Fin du blocage, epoch ms ; 0 = pas bloqué. */
    val blockedUntilMs: Long = 0L,
) {
    /** La prochaine annulation atteint la limite, donc bloque. */
    val nextBlocks: Boolean get() = limit > 0 && count + 1 >= limit

    /** Bloqué en ce moment. */
    val blocked: Boolean get() = blockedUntilMs > System.currentTimeMillis()
}
