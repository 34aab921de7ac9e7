/*
 * Runs on each timer tick and posts a GpsIconToggler to the GpsView's handler, so the icon changes
 * on the UI thread. When the view has no handler, as happens once it is detached, the task cancels
 * the view's refresh timer to stop further ticks.
 */
package app.ui.widgets

import com.sellara.runningdiary.ui.views.GpsView
import java.util.TimerTask

class GpsUpdateTask(private val gpsView: GpsView) : TimerTask() {
    override fun run() {
        val handler = gpsView.handler
        if (handler == null) {
            val timer = gpsView.refreshTimer
            if (timer != null) {
                timer.cancel()
            }
        } else {
            handler.post(GpsIconToggler(gpsView))
        }
    }
}
