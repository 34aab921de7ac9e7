/*
 * Mutable holder bundling a user's rank, achievement and progress counters for display.
 */
package com.sellara.runningdiary.model

class InfoVm {
    var rank: Rank = Rank()
    var achievement: Achievement = Achievement()

    var level = 0
    var cup = 0
    var fire = 0
    var distance2Now = 0f
    var distance2Next = 0f

}
