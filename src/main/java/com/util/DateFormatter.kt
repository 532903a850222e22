/*
 * Formats epoch-millisecond times or Date values as text, using SimpleDateFormat with a pattern
 * the caller supplies.
 */
package com.util

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {
    fun formatTime(format: String, time: Long): String = formatDate(format, Date(time))

    fun formatDate(format: String, date: Date): String = SimpleDateFormat(format).format(date)
}
