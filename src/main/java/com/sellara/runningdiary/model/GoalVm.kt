/*
 * Holds goal progress for display; raw distances divide by 1000 for kilometre views, and today
 * counts 1 when any distance was run today.
 */
package com.sellara.runningdiary.model

class GoalVm(

    var dayOrderInWeek: Int,
    var distanceFinished: Float,
    var distance: Float,
    var distanceToday: Float,

    var days: Int,
    var daysFinished: Int
) {

    val distanceFinishedKm: Float
        get() = distanceFinished / 1000


    val distanceKm: Float
        get() = distance / 1000

    val today: Int
        get() = if (distanceToday > 0) 1 else 0
}
