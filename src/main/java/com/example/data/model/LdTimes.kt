/*
 * Computes, shifts, checks and formats departure and arrival times for long-distance legs, doing
 * all calendar arithmetic in a fixed GMT+01:00 zone. A departure typically starts from
 * defaultDeparture, gets an arrival from estimateArrival, and can be moved between days with
 * withDay and dayOffset. validate then checks the pair, and label or dayLabel render it in French,
 * Arabic with Latin digits, or English. Only constants are shared between calls.
 */
package com.example.data.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Time helpers for long-distance legs, scheduled around the real drive.
 * Everything stays in Algeria time (GMT+01:00).
 */
object LdTimes {
    val ALGER: TimeZone = TimeZone.getTimeZone("GMT+01:00")
    const val HIGHWAY_KMH = 70.0
    const val HANDOVER_MIN = 15
    const val DESIRED_MAX_DAYS = 60
    const val MAX_DAYS = 30
    const val MAX_TRIP_HOURS = 72

    private fun cal(ms: Long): Calendar =
        Calendar.getInstance(ALGER, Locale.US).apply { timeInMillis = ms }

    fun iso(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(ms))

    fun desiredDateIso(dayOffset: Int, nowMs: Long): String {
        val c = cal(nowMs).apply {
            // The offset is clamped to 0..60, so a negative offset yields today's date.
            add(Calendar.DAY_OF_YEAR, dayOffset.coerceIn(0, DESIRED_MAX_DAYS))
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = ALGER }
            .format(c.time)
    }

    /**
     * Strict parsing means malformed text yields null instead of throwing.
     */
    fun dayStartMs(dateIso: String): Long? = runCatching {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = ALGER; isLenient = false }
            .parse(dateIso)
            ?.time
    }.getOrNull()

    /**
     * Rounds now down to a half-hour boundary, steps to the next one, then adds another half hour;
     * both 10:10 and 10:00 give 11:00.
     */
    fun defaultDeparture(nowMs: Long): Long =
        (nowMs / 1_800_000L + 1) * 1_800_000L + 1_800_000L

    fun estimateArrival(departureMs: Long, roadKm: Double?): Long {
        // Drive time at 70 km/h is rounded up, then the 15-minute handover is added; 350 km gives
        // 300 + 15 = 315 minutes, and a null distance gives only the 15 minutes.
        val minutes =
            ceil(((roadKm ?: 0.0) / HIGHWAY_KMH) * 60.0).toLong() + HANDOVER_MIN
        return departureMs + minutes * 60_000L
    }

    fun shift(ms: Long, minutes: Int): Long = ms + minutes * 60_000L

    /**
     * Keeps the hour and minute of ms but moves them to the day dayOffset days after nowMs, with
     * seconds zeroed.
     */
    fun withDay(ms: Long, dayOffset: Int, nowMs: Long): Long {
        val src = cal(ms)
        val dst = cal(nowMs).apply {
            add(Calendar.DAY_OF_YEAR, dayOffset)
            set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, src.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return dst.timeInMillis
    }

    fun dayOffset(ms: Long, nowMs: Long): Int {
        // Both days are pinned to noon, and rounding absorbs the seconds left unreset; past days
        // give negative offsets.
        val todayNoon = cal(nowMs).apply {
            set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0)
        }
        val dayNoon = cal(ms).apply {
            set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0)
        }
        return Math.round(
            (dayNoon.timeInMillis - todayNoon.timeInMillis) / 86_400_000.0
        ).toInt()
    }

    /**
     * Returns the first failing key in this order; null means the pair passed every check.
     */
    fun validate(departureMs: Long, arrivalMs: Long, nowMs: Long): String? = when {
        departureMs < nowMs - 30 * 60_000L -> "ld_time_past"
        departureMs > nowMs + MAX_DAYS * 24 * 3_600_000L -> "ld_time_too_far"
        arrivalMs <= departureMs -> "ld_time_arrival_before"
        arrivalMs > departureMs + MAX_TRIP_HOURS * 3_600_000L -> "ld_time_arrival_too_far"
        else -> null
    }

    private fun dateLocale(lang: String): Locale = when (lang) {
        "fr" -> Locale.FRENCH
        "ar" -> Locale.forLanguageTag("ar-DZ-u-nu-latn")
        else -> Locale.ENGLISH
    }

    fun label(ms: Long, lang: String): String =
        SimpleDateFormat("EEE dd/MM HH:mm", dateLocale(lang))
            .apply { timeZone = ALGER }
            .format(Date(ms))

    fun dayLabel(ms: Long, lang: String): String =
        SimpleDateFormat("EEE dd/MM", dateLocale(lang))
            .apply { timeZone = ALGER }
            .format(Date(ms))
}
