/*
 * Callable that forwards to RankActivity.preloadNext with its activity.
 */
package app.rank

import com.sellara.runningdiary.ui.rank.RankActivity

class RankReloadAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() {
        RankActivity.preloadNext(activity)
    }
}
