/*
 * Pairs a text message with a Record as one data value.
 */
package app.model.data

import com.sellara.runningdiary.entity.Record

data class RecordEvent(val message: String, val record: Record)
