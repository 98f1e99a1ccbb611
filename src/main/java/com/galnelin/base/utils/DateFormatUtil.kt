/*
 * Formats one fixed Date against the device clock at call time, choosing a SimpleDateFormat
 * pattern by how far back the day lies.
 */
package com.galnelin.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** A date as lists show it: the time today, "昨天" and the time yesterday, else the day. */
class DateFormatUtil(private val date: Date) {
    fun formatFeedbackDate(): String {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        fun sameDay(a: Calendar, b: Calendar) = a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
        // Subtracting a day of year rolls across year ends, so on a year's first day yesterday is
        // the previous year's last day.
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        val pattern = when {
            sameDay(day, today) -> "HH:mm"
            sameDay(day, yesterday) -> "昨天 HH:mm"
            day.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }
}
