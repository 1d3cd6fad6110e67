/*
 * Formats and rounds times in an explicit zone, so labels follow the server's day rather than the
 * device's.
 */
package com.jalberix.wialon.presentation.support

import com.jalberix.wialon.domain.entities.ServerTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date labels in a given zone (the server's). */
object TimeUtils {
    /**
     * Day of month without padding, for example "7".
     */
    fun dayFormat(timeInMs: Long, timeZone: TimeZone): String = format("d", timeInMs, timeZone)

    fun monthFormat(timeInMs: Long, timeZone: TimeZone): String = format("MMM", timeInMs, timeZone)

    fun dayOfWeekShortFormat(timeInMs: Long, timeZone: TimeZone): String = format("EEE", timeInMs, timeZone)

    /** The start of the day [offsetDays] days after [time]'s day, in its zone. */
    fun dayStart(time: ServerTime, offsetDays: Int): ServerTime = Calendar.getInstance(time.timeZone).run {
        timeInMillis = time.timeInMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Adding after zeroing moves whole days in the given zone, and Calendar rolls months over;
        // for example, the 31st with offset 1 gives midnight on the 1st of next month, and
        // negative offsets go back.
        add(Calendar.DAY_OF_MONTH, offsetDays)
        ServerTime(timeInMillis, time.timeZone)
    }

    /**
     * Builds a new formatter on each call, with names such as month and weekday taken from the
     * device locale.
     */
    private fun format(pattern: String, timeInMs: Long, timeZone: TimeZone): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.format(Date(timeInMs))
}
