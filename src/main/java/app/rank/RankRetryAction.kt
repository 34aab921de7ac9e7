/*
 * Invoking it calls RankActivity.preloadNext on the activity it was built with.
 */
package app.rank

import com.sellara.runningdiary.ui.rank.RankActivity

class RankRetryAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() {
        RankActivity.preloadNext(activity)
    }
}
