package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Sent as each record's upload begins: the record, its place and the number to upload.
 */
data class RecordUploadingEvent(
    val record: Record,
    val index: Int,
    val total: Int
)
