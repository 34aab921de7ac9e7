package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Equality compares the record together with both the startIndex and endIndex values.
 */
data class RecordSpan(
    val record: Record,
    val startIndex: Int,
    val endIndex: Int
)
