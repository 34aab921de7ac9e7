package app.running.control

import com.sellara.runningdiary.ui.running.RunningActivity

/**
 * Runs once the running panel is shown: the service starts recording and the screen's clock
 * ticks every second.
 */
class RunningStartTask(private val activity: RunningActivity) : Runnable {
    override fun run() {
        if (activity.runningService.start()) {
            activity.timer.schedule(activity.timerTask, 0, 1000)
        }
    }
}
