/*
 * Callable that queues a RankLoadFirstRunnable for its activity on the shared background executor.
 */
package app.rank

import app.util.CommonUtils
import com.sellara.runningdiary.ui.rank.RankActivity

class RankLoadLauncher(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() {
        CommonUtils.executor.execute(RankLoadFirstRunnable(activity))
    }
}
