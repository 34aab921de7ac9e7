package app.model.data

import com.sellara.runningdiary.entity.Record

/**
 * Sent after a page is stored: a record of it, the records received so far and the count the
 * login reported.
 */
data class RecordDownloadedEvent(
    val record: Record,
    val received: Int,
    val downloadCount: Int
)
