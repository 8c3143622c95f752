package com.example.data.model

import com.example.ui.components.Translations
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Texts for a scheduled pickup time, in Algeria time like [LdTimes]. The courier search for a
 * scheduled order starts [SEARCH_LEAD_MIN] minutes before the chosen time ("x_plan_lead").
 */
object ScheduleTime {
    const val SEARCH_LEAD_MIN = 45

    /** When the courier search starts for a pickup planned at [ms]. */
    fun searchStartMs(ms: Long): Long = ms - SEARCH_LEAD_MIN * 60_000L

    /** "14:30". */
    fun time(ms: Long): String =
        SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = LdTimes.ALGER }.format(Date(ms))

    /** "Today", "Tomorrow", else the weekday and date ("Tue 12/03"). */
    fun day(ms: Long, lang: String): String = when (LdTimes.dayOffset(ms, System.currentTimeMillis())) {
        0 -> Translations.get("x_today", lang)
        1 -> Translations.get("x_tomorrow", lang)
        else -> LdTimes.dayLabel(ms, lang)
    }

    /** The day and the time: "Tomorrow 14:30". */
    fun label(ms: Long, lang: String): String = day(ms, lang) + " " + time(ms)
}
