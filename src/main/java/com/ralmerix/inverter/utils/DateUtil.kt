package com.ralmerix.inverter.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * All three give the same "yyyy-MM-dd" text; Locale.ENGLISH keeps the digits ASCII whatever the
 * device locale.
 */
object DateUtil {
    private const val DATE_PATTERN = "yyyy-MM-dd"

    @JvmStatic
    fun getSystemDate(millis: Long): String {
        return getSystemDate(Date(millis))
    }

    @JvmStatic
    fun getSystemDate(date: Date): String {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        return SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(date)
    }

    /**
     * The date seven days before the given time in milliseconds, passed as a string.
     */
    @JvmStatic
    fun getWeekBefore(millis: String): String {
        val calendar = Calendar.getInstance()
        // A string that is not a whole number makes toLong throw NumberFormatException.
        calendar.timeInMillis = millis.toLong()
        // Counts back in the default time zone and crosses month and year ends, so the result is
        // always seven calendar days earlier.
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        return getSystemDate(calendar.time)
    }
}
