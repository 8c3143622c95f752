package com.example.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import kotlin.text.Regex

/**
 * Parses backend timestamps. When a zone marker is present the instant is
 * honored; when it isn't, the value is treated as UTC.
 */
object ServerTime {

    /**
     * Accepts a T or space separator, optional seconds and fraction (. or ,), and a zone of Z,
     * ±HH, ±HHMM or ±HH:MM.
     */
    private val FORMAT = Regex(
        "^(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?$"
    )

    /** null when the string is not a valid backend timestamp. */
    fun parseMillis(raw: String?): Long? {
        val m = FORMAT.find(raw?.trim().orEmpty()) ?: return null
        val zone = m.groupValues[8]
        val offsetMin = when {
            zone.isEmpty() || zone == "Z" || zone == "z" -> 0
            else -> {
                val sign = if (zone[0] == '-') -1 else 1
                val hh = zone.substring(1).replace(":", "")
                val h = hh.substring(0, 2).toInt()
                // For example, "+05:30" gives 5*60+30 = 330 minutes.
                val min = if (hh.length >= 4) hh.substring(2, 4).toInt() else 0
                sign * (h * 60 + min)
            }
        }
        return runCatching {
            val cal = GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US).apply {
                // Out-of-range fields such as February 30 throw when timeInMillis is read;
                // runCatching turns that into null.
                isLenient = false
                // Drops the current time's milliseconds, which set() would otherwise leave in
                // place.
                clear()
                set(
                    m.groupValues[1].toInt(),
                    m.groupValues[2].toInt() - 1,
                    m.groupValues[3].toInt(),
                    m.groupValues[4].toInt(),
                    m.groupValues[5].toInt(),
                    m.groupValues[6].ifEmpty { "0" }.toInt()
                )
            }
            // The fraction is truncated to milliseconds: ".5" gives 500, ".123456" gives 123.
            val ms = m.groupValues[7].take(3).padEnd(3, '0').ifEmpty { "0" }.toInt()
            // Converts to UTC: "10:00+01:00" becomes 09:00Z.
            cal.timeInMillis + ms - offsetMin * 60_000L
        }.getOrNull()
    }

    /** "dd/MM HH:mm" in the given zone (device default); honors a present
     *  zone marker, falls back to UTC. "" when the string is not a timestamp. */
    fun format(raw: String?, zone: TimeZone = TimeZone.getDefault()): String {
        val ms = parseMillis(raw) ?: return ""
        return SimpleDateFormat("dd/MM HH:mm", Locale.US).apply { timeZone = zone }
            .format(Date(ms))
    }
}

fun formatServerTime(raw: String?, lang: String, zone: TimeZone = TimeZone.getDefault()): String =
    ServerTime.format(raw, zone)
