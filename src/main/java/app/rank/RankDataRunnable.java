/*
 * UI-thread step that RankStartRunnable posts to the list after loading the first ranking page. It
 * hands the Result to showRankings unless the activity is already gone, so a late reply never
 * reaches a closed screen.
 */
package app.rank;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RankDataRunnable implements Runnable {
    public final RankActivity activity;
    public final Result result;

    public RankDataRunnable(RankActivity rankActivity, Result result2) {
        this.activity = rankActivity;
        this.result = result2;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Result result2 = this.result;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        Intrinsics.checkNotNullParameter(result2, "$data");
        if (!CommonUtils.INSTANCE.isActivityGone(rankActivity)) {
            rankActivity.showRankings(result2);
        }
    }
}
