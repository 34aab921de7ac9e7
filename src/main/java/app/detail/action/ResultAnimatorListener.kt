/*
 * Animator listener that finishes hiding the map when an animation ends. It makes the map
 * container invisible, clears both mapClosing and mapShowing, and then posts a MapHiddenEvent.
 */
package app.detail.action

import android.animation.Animator
import android.view.View
import app.model.data.MapHiddenEvent
import app.util.postEvent
import com.sellara.runningdiary.ui.information.DetailActivity

class ResultAnimatorListener constructor(private val activity: DetailActivity) :
        Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        activity.mapViewsContainer
                .visibility = View.INVISIBLE
        activity.mapClosing = false
        activity.mapShowing = false

        // Both flags are already false when subscribers receive this event.
        postEvent(MapHiddenEvent())
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

}
