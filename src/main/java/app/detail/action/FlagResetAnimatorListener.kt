/*
 * Animator listener that acts only when an animation ends. It clears the activity's mapShowing
 * flag and then posts a MapShownEvent; the other callbacks do nothing.
 */
package app.detail.action

import android.animation.Animator
import app.model.data.MapShownEvent
import app.util.postEvent
import com.sellara.runningdiary.ui.information.DetailActivity

internal class FlagResetAnimatorListener constructor(private val activity: DetailActivity) :
        Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        activity
                .run {
                    mapShowing = false
                }
        // Posted after the flag is reset, so subscribers that read mapShowing see false.
        postEvent(MapShownEvent())
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

}
