/*
 * Room result row of a day's timestamp and distance, with the calendar date and day of month
 * derived from id at construction and ignored by Room.
 */
package com.sellara.runningdiary.model

import androidx.room.Ignore
import java.util.Calendar

data class DayDistanceVm(var id: Long, var distance: Float) {

    @Ignore
    var date: Calendar = Calendar.getInstance().apply {
        timeInMillis = id
    }

    /**
     * Computed once, so later changes to id or date do not update it; its value runs from 1 to 31.
     */
    @Ignore
    val day = date.get(Calendar.DAY_OF_MONTH)
}
