/*
 * Forwards each tap on the go button to RunningActivity.onStartRequested, with nothing else done
 * here.
 */
package app.running.control

import android.view.View
import com.sellara.runningdiary.ui.running.RunningActivity

/**
 * The go button.
 */
class RunningStartClickListener(private val activity: RunningActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.onStartRequested()
    }
}
