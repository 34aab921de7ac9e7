package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Equality compares the record, startIndex and endIndex together.
 */
data class RecordRange(
    val record: Record,
    val startIndex: Int,
    val endIndex: Int
)
