/*
 * Pairs a summary with a record; summaries count as equal when their ids match.
 */
package app.model.data

import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.WeekSummary

data class WeekSummaryAddedEvent(
    val summary: WeekSummary,
    val record: Record
)
