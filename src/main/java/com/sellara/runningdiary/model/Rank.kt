/*
 * Ranking result; percentage is position over maxPosition times 100, e.g. 5 of 200 gives 2.5, or 0
 * when either is zero.
 */
package com.sellara.runningdiary.model

class Rank {
    var score: Int = 0
    var position: Int = 0
    var maxPosition: Int = 0

    val percentage: Float
        get() = if (maxPosition != 0 && position != 0) position * 1f / maxPosition * 100f else
            0f
}
