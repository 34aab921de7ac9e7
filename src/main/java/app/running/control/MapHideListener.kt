/*
 * Runs once the map's collapse animation ends. It hides the map container, makes the status bar
 * transparent only while the activity is active, and clears mapCollapsing. It also frees the map
 * fragment when the run distance or low memory calls for it, then posts MapHiddenEvent. The
 * cancel, repeat and start callbacks do nothing.
 */
package app.running.control

import android.animation.Animator
import android.view.View
import app.model.data.MapHiddenEvent
import app.util.postEvent
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.ui.running.RunningActivity

class MapHideListener(val activity: RunningActivity) : Animator.AnimatorListener{
    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        activity.apply {
            mapViewsContainer.visibility = View.GONE

            if (isActive) {
                makeStatusBarTransparent()
            }

            mapCollapsing = false

            // Once the distance reaches Cst.distanceToDestroyMap, or memory is low, the fragment
            // is removed and a GC is requested.
            if (runningService.distance >= Cst.distanceToDestroyMap ||
                lowMemory
            ) {
                removeMapFragment()

                Runtime.getRuntime().gc()
            }

            // MapHiddenEvent is posted only after the map is fully hidden.
            postEvent(MapHiddenEvent())
        }
    }

    override fun onAnimationRepeat(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {

    }
}
