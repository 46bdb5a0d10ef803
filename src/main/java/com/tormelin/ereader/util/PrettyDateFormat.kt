/*
 * Picks the word for today or yesterday by comparing calendar year and day of year with now, then
 * builds a new SimpleDateFormat on each call.
 */
package com.tormelin.ereader.util

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Formats a date of today or yesterday with [recentPattern], its "##" standing for the word
 * "Today" or "Yesterday"; older (and future) dates use [otherPattern].
 */
class PrettyDateFormat(private val recentPattern: String, private val otherPattern: String) {
    fun format(date: Date): String {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        // Subtracting a day of year rolls over the year, so on 1 January yesterday is 31 December
        // of the year before; sameDay checks the year as well.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val wordRes = when {
            sameDay(day, today) -> R.string.pretty_date_today
            sameDay(day, yesterday) -> R.string.pretty_date_yesterday
            else -> return SimpleDateFormat(otherPattern).format(date)
        }
        // Quotes inside the word are doubled and the word is wrapped in quotes, which makes it
        // literal text: "## HH:mm" becomes "'Today' HH:mm", giving Today 14:05.
        val word = CDApplication.appContext.getString(wordRes).replace("'", "''")
        return SimpleDateFormat(recentPattern.replace("##", "'$word'")).format(date)
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
