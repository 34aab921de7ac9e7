package app.running.control

import com.sellara.runningdiary.ui.running.RunningActivity

/**
 * Loads this week's goal progress off the main thread, then shows it on the prepare panel.
 */
class RunningGoalUpdateTask(private val activity: RunningActivity) : Runnable {
    override fun run() {
        val goal = WeeklyGoalLoader.buildWeeklyGoal()
        activity.goalView.post(GoalSetTask(activity, goal))
    }
}
