package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Equality compares the record together with both the left and right values.
 */
data class RecordSpan(
    val record: Record,
    val left: Int,
    val right: Int
)
