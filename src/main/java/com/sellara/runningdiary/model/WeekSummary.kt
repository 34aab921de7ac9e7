package com.sellara.runningdiary.model

import com.sellara.runningdiary.entity.IRecord
import com.sellara.runningdiary.entity.Record

/**
 * A week's summary, stored as a record row of type 1 whose id lies just before the week's end.
 * Two summaries are equal when their ids are.
 */
class WeekSummary : IRecord {
    override var id: Long = 0

    /** Week start, in ms. */
    var startId: Long = 0

    /** Week end (exclusive), in ms. */
    var endId: Long = 0
    var weekOfYear = 0
    var year = 0

    /** Metres. */
    var distance = 0f

    /** Days with a run, 0 to 7. */
    var days = 0

    /** Bit x set: day x of the week has a run. */
    var flags = 0

    /** Number of runs. */
    var times = 0

    /** Seconds. */
    var timeTaken = 0
    var calorie = 0f
    var goalLevel = Goal.Level.E
    var isGoalFinished = false

    fun toRecord() = Record().also {
        it.id = id
        it.type = 1
        it.startTime = startId
        it.endTime = endId
        it.distance = distance
        it.timeTaken = timeTaken
        it.calorie = calorie
        it.stepCount = weekOfYear
        it.gpsStartOnStep = year
        it.gpsTimeTaken = days
        it.sensorTimeTaken = flags
        it.gpsStartOnTimeTaken = times
        it.stepLength = goalLevel.ordinal.toFloat()
        it.stepFrequency = if (isGoalFinished) 1f else 0f
    }

    override fun equals(other: Any?) = other is WeekSummary && other.id == id

    override fun hashCode() = id.hashCode()

    companion object {
        /** The inverse of [toRecord]. */
        fun parse(record: Record) = WeekSummary().also {
            it.id = record.id
            it.startId = record.startTime
            it.endId = record.endTime
            it.distance = record.distance
            it.timeTaken = record.timeTaken
            it.calorie = record.calorie
            it.weekOfYear = record.stepCount
            it.year = record.gpsStartOnStep
            it.days = record.gpsTimeTaken
            it.flags = record.sensorTimeTaken
            it.times = record.gpsStartOnTimeTaken
            it.goalLevel = Goal.fromInt(record.stepLength.toInt()).level
            it.isGoalFinished = record.stepFrequency > 0f
        }
    }
}
