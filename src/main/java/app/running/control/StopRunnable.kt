/*
 * Stops tracking from the running screen, but only while FRunningService.isTracking is set;
 * otherwise run does nothing. It cancels the activity timer and disables the controls, then gives
 * a short vibration. Next it removes the map, expands the dashboard if needed, detaches the track
 * view and shows the computing text. Only after that does it ask the running service to stop
 * tracking.
 */
package app.running.control

import android.content.Context
import android.os.Vibrator
import android.util.Log
import android.view.ViewGroup
import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.running.FRunningService
import com.sellara.runningdiary.ui.running.RunningActivity

class StopRunnable(val activity: RunningActivity) : java.lang.Runnable {
    override fun run() {
        Log.i("RunningDiaryLog", "stopAction")


        if (FRunningService.isTracking) {
            activity.timer.cancel()
            activity.apply {
                gpsView.state = 2
                dashboard.isEnabled = false
                gpsView.isEnabled = false
                rootContainer.isEnabled = false
                lockImage.isEnabled = false
                mapImage.isEnabled = false
                pauseImage.isEnabled = false

                //Vibrate for user notification
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrates for 35 milliseconds.
                vibrator.vibrate(35)

                //Remove the map already!
                removeMapFragment()
                if(!isDashboardExpanded){
                    toggleDashboardLayout()
                }

                // trackView and its parent may both be null; the view is removed from whichever
                // ViewGroup currently holds it.
                trackView?.let{
                    val parent = it.parent as ViewGroup?
                    parent?.let { p->
                        p.removeView(it)
                    }
                }

                gpsView.visibility = android.view.View.INVISIBLE

                topText.setText(R.string.computing)
                topText.visibility = android.view.View.VISIBLE

                Runtime.getRuntime().gc()
            }

            // Runs after the UI is locked down, so the disabled views cannot start other actions
            // while the service stops.
            activity.runningService.stopTracking()
        }
    }
}
