package com.tormelin.ereader.core.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtil {
    /** The server's forms of a date-time, the full one first. */
    private val SERVER_PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    private fun parse(dateTimeStr: String, isUtc: Boolean): Date? {
        // The full pattern must go first. parse does not need to consume the whole text, so
        // "yyyy-MM-dd" would accept a full date-time and drop its time.
        for (pattern in SERVER_PATTERNS) {
            try {
                // A new format is made on each call because SimpleDateFormat is not thread-safe.
                // Non-lenient parsing rejects values such as month 13.
                return SimpleDateFormat(pattern, Locale.US).apply {
                    // Without isUtc, the text is read in the device's time zone.
                    if (isUtc) timeZone = TimeZone.getTimeZone("UTC")
                    isLenient = false
                }.parse(dateTimeStr)
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * The server date-time [dateTimeStr] (read as UTC when [isUtc]) shown in this device's time
     * zone with [pattern]; blank when it does not parse.
     */
    fun convertDateTimeFormat(dateTimeStr: String, isUtc: Boolean, pattern: String): String {
        val date = parse(dateTimeStr, isUtc) ?: return ""
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /** The UTC date-time [dateTimeStr] in epoch millis; 0 when it does not parse. */
    fun parseUtcDateTime(dateTimeStr: String?): Long = dateTimeStr?.let { parse(it, true)?.time } ?: 0L

    fun utcTimeMillisFormat(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(timeMillis))

    fun isSameDay(timeMillis1: Long, timeMillis2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = timeMillis1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = timeMillis2 }
        // Days are compared in the device's default time zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /** "mm:ss" of a duration. */
    fun formatMinSec(millis: Long): String {
        val seconds = millis / 1000
        // For example, 125,000 ms gives "02:05". Past 99 minutes, the minutes take more than two
        // digits.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** Hours, minutes and seconds of a duration, two digits each, joined by [separator]. */
    fun formatHmsMillis(millis: Long, separator: String): String {
        val seconds = millis / 1000
        // For example, 3,725,000 ms with ":" gives "01:02:05". Hours are not capped at 24.
        return String.format(Locale.US, "%02d%s%02d%s%02d", seconds / 3600, separator, seconds / 60 % 60, separator, seconds % 60)
    }

    fun getCountdownTimeByMillis(millis: Long, separator: String): String = formatHmsMillis(millis, separator)

    /** Days, then hours, minutes and seconds of a duration, joined by [separator]. */
    fun formatDurationMillis(millis: Long, separator: String): String {
        // For example, 90,061,000 ms with ":" is 1 day plus 3,661,000 ms, which gives
        // "01:01:01:01".
        val days = millis / 86_400_000
        return "%02d".format(Locale.US, days) + separator + formatHmsMillis(millis % 86_400_000, separator)
    }
}
