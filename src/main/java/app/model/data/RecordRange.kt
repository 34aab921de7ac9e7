package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Equality compares the record, recordCount and index together.
 */
data class RecordRange(
    val record: Record,
    val recordCount: Int,
    val index: Int
)
