/*
 * A data class around one record, so equality and hashCode follow that record.
 */
package app.model.data

import com.sellara.runningdiary.entity.Record

data class RecordDeletedEvent(val record: Record)
