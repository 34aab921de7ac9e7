/*
 * Per-user running totals and bests, each best paired with the Long id of the record that holds
 * it.
 */
package com.sellara.runningdiary.model

class Achievement {

    var userId: Int = 0

    var accDistance = 0f
    var accTimeTaken = 0f

    // 运动总次数
    var accTimes = 0

    // 最远距离
    var longestDistance = 0f
    var longestDistanceId: Long = 0

    // 最长时间
    var longestTimeTaken = 0
    var longestTimeTakenId: Long = 0

    // 最快配速
    var fastestPace = 0
    var fastestPaceId: Long = 0
}
