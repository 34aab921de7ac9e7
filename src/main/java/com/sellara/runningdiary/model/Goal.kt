/*
 * Models a running goal as one of six levels, E through S, each fixing a required number of days
 * and kilometres. Higher levels need more of both. A goal counts as finished once either target is
 * reached.
 */
package com.sellara.runningdiary.model

import com.sellara.runningdiary.App
import com.sellara.runningdiary.R

class Goal(val level: Level) {
    companion object {
        private val template =
            App.instance.getString(R.string.goal_template)

        val default: Goal
            get() = Goal(
                Level.E
            )

        /**
         * Maps a stored ordinal back to a level; any out-of-range value, such as -1 or 6, falls
         * back to E.
         */
        fun fromInt(i: Int) = Goal(
            Level.values()
                .find { it.ordinal == i }
                ?: Level.E
        )
    }

    enum class Level {
        E, D, C, B, A, S
    }

    val days: Int
        get() = when (level) {
            Level.E -> 2
            Level.D -> 3
            Level.C -> 4
            Level.B -> 5
            Level.A -> 6
            Level.S -> 7
        }

    val distanceKm: Int
        get() = when (level) {
            Level.E -> 3
            Level.D -> 5
            Level.C -> 7
            Level.B -> 11
            Level.A -> 15
            Level.S -> 20
        }

    fun isFinished(
        daysFinished: Int,
        distanceFinishedKm: Float
    ): Boolean {
        // Either target is enough: for a D goal (3 days, 5 km), 3 days with only 1.5 km still
        // returns true.
        return if (daysFinished >= days) {
            true
        } else if (distanceFinishedKm >= distanceKm) {
            true
        } else {
            false
        }
    }

    override fun toString(): String {
        return template.format(days, distanceKm)
    }
}
