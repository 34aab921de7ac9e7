/*
 * Room result row keyed by a timestamp id, from which the calendar, month and day are derived once
 * at construction in the default time zone.
 */
package com.sellara.runningdiary.model

import androidx.room.Ignore
import java.util.Calendar

data class DayMonthVm(val id: Long) {

    @Ignore
    val date: Calendar = Calendar.getInstance().apply {
        timeInMillis = id
    }

    /**
     * Calendar.MONTH is zero-based, so a January id yields 0 and a December id 11.
     */
    @Ignore
    val month = date.get(Calendar.MONTH)
    @Ignore
    val day = date.get(Calendar.DAY_OF_MONTH)
}
