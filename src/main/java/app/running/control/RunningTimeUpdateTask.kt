package app.running.control

import app.util.CommonUtils
import app.util.secondsFromMillis
import com.sellara.runningdiary.ui.running.RunningActivity

/**
 * The one-second tick: the time slot of the dashboard shows the run's time.
 */
class RunningTimeUpdateTask(private val activity: RunningActivity) : Runnable {
    override fun run() {
        activity.dashboard.setValue("timeTaken", CommonUtils.formatDuration(activity.runningService.totalTime.secondsFromMillis()))
    }
}
