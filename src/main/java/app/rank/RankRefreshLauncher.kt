/*
 * Callable that queues a RankLoadRunnable for its activity on the shared executor and returns at
 * once.
 */
package app.rank

import app.util.CommonUtils
import com.sellara.runningdiary.ui.rank.RankActivity

class RankRefreshLauncher(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() {
        CommonUtils.executor.execute(RankLoadRunnable(activity))
    }
}
