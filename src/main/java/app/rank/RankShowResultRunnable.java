/*
 * UI-thread step posted by RankLoadFirstRunnable. It passes the first-page Result to showRankings
 * unless the activity is gone, so a reply arriving after the screen closed is dropped. Its body
 * matches RankDataRunnable.
 */
package app.rank;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RankShowResultRunnable implements Runnable {
    public final RankActivity activity;
    public final Result result;

    public RankShowResultRunnable(RankActivity rankActivity, Result result2) {
        this.activity = rankActivity;
        this.result = result2;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Result result2 = this.result;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        Intrinsics.checkNotNullParameter(result2, "$result");
        if (!CommonUtils.INSTANCE.isActivityGone(rankActivity)) {
            rankActivity.showRankings(result2);
        }
    }
}
