package com.example.data.model

/** Visibilité d'offre : compte à rebours recalculé depuis le reçu + format
 *  visuel. */
object LdCountdown {
    /** Secondes restantes de la visibilité, depuis le reçu de l'offre. */
    fun left(expiresInS: Int, fetchedAtMs: Long, nowMs: Long): Int =
        (expiresInS - (maxOf(0, nowMs - fetchedAtMs) / 1000L).toInt()).coerceAtLeast(0)

    /** s → "45 s" / "12 min" / "2 h 05". */
    fun label(seconds: Int, lang: String): String {
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val min = if (lang == "ar") "د" else "min"
        val hh = if (lang == "ar") "سا" else "h"
        val sec = if (lang == "ar") "ث" else "s"
        return when {
            // Seconds are dropped once an hour is reached, e.g. 3725 s gives "1 h 02".
            h > 0 -> String.format("$h $hh %02d", m)
            // Below one minute the raw seconds are shown, e.g. 45 gives "45 s".
            m > 0 -> "$m $min"
            else -> "$s $sec"
        }
    }
}
