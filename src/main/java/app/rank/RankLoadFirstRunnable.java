/*
 * Requests the first ranking page in the background, at offset 0 with the configured page limit.
 * It then posts RankShowResultRunnable to the list so showRankings handles the result on the UI
 * thread. Unlike RankStartRunnable, it leaves busy untouched, and the activity-gone check happens
 * in the posted step.
 */
package app.rank;

import android.view.ViewGroup;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RankLoadFirstRunnable implements Runnable {
    public final RankActivity activity;

    public RankLoadFirstRunnable(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        RankConfig rankConfig = rankActivity.itemFactory;
        Objects.requireNonNull(rankConfig);
        Result result = CommonUtils.INSTANCE.executeForResult(RankConfig.rankingService.getRankings(0, 0, rankConfig.getPageLimit()));
        ViewGroup viewGroup = rankActivity.recyclerView;
        if (viewGroup != null) {
            viewGroup.post(new RankShowResultRunnable(rankActivity, result));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }
}
