package app.running.control

import android.view.View
import com.sellara.runningdiary.ui.running.RunningActivity

/**
 * A tap on the GPS light tells its state in a tooltip.
 */
class GpsClickListener(private val activity: RunningActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.gpsView.showStatus(activity)
    }
}
