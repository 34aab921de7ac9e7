/*
 * Wraps one summary, so two events are equal when their summaries' ids match.
 */
package app.model.data

import com.sellara.runningdiary.model.WeekSummary

data class WeekSummaryDeletedEvent(
    val summary: WeekSummary
)
