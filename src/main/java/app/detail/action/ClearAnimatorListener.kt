/*
 * Animator listener that clears the activity's toolbarAnimator when an animation ends. On a
 * cancel, Animator calls onAnimationEnd after onAnimationCancel, so the reference is cleared then
 * as well.
 */
package app.detail.action

import android.animation.Animator
import com.sellara.runningdiary.ui.information.DetailActivity

internal class ClearAnimatorListener constructor(private val activity: DetailActivity) :
        Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        activity
                .run {
                    toolbarAnimator = null
                }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

}
