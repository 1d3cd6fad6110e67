package com.jalberix.wialon.presentation.support

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date labels in a given zone (the server's). */
object TimeUtils {
    fun dayFormat(timeInMs: Long, timeZone: TimeZone): String = format("d", timeInMs, timeZone)

    fun monthFormat(timeInMs: Long, timeZone: TimeZone): String = format("MMM", timeInMs, timeZone)

    fun dayOfWeekShortFormat(timeInMs: Long, timeZone: TimeZone): String = format("EEE", timeInMs, timeZone)

    private fun format(pattern: String, timeInMs: Long, timeZone: TimeZone): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.format(Date(timeInMs))
}
