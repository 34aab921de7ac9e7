/*
 * Runs once the map's expand animation ends. It clears mapCollapsing, and when Cst.isChina is set
 * it loads the route into the TMapFragment if that has not happened yet. It then posts
 * MapShownEvent. The other callbacks are empty.
 */
package app.running.control

import android.animation.Animator
import app.model.data.MapShownEvent
import app.util.postEvent
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.ui.maps.TMapFragment
import com.sellara.runningdiary.ui.running.RunningActivity

class MapShowListener(val activity: RunningActivity) : Animator.AnimatorListener{
    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        activity.apply {
            mapCollapsing = false

            if (Cst.isChina) {
                (mapFragment as TMapFragment).apply {
                    if (!routeLoaded) {
                        loadRoute()
                    }
                }
            }

            // MapShownEvent is posted only once the map is fully shown.
            postEvent(MapShownEvent())
        }

    }

    override fun onAnimationRepeat(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {

    }
}
