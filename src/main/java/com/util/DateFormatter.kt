package com.util

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {
    fun format2(format: String, time: Long): String = format3(format, Date(time))

    /**
     * A new SimpleDateFormat is built on each call, using the default locale and time zone.
     */
    fun format3(format: String, date: Date): String = SimpleDateFormat(format).format(date)
}
