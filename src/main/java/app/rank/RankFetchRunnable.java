/*
 * Loads the next ranking page in the background. It marks the activity busy and requests a page
 * starting at the position taken from the given RankingVm, using the configured page limit. It
 * then clears busy and posts RankResultUpdater to the list so the page is merged on the UI thread.
 */
package app.rank;

import android.view.ViewGroup;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.RankingVm;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RankFetchRunnable implements Runnable {
    public final RankActivity activity;
    public final RankingVm rankingVm;

    public RankFetchRunnable(RankActivity rankActivity, RankingVm rankingVm2) {
        this.activity = rankActivity;
        this.rankingVm = rankingVm2;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        RankingVm rankingVm2 = this.rankingVm;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        Intrinsics.checkNotNullParameter(rankingVm2, "$vm");
        // busy covers only the blocking request, so it is already false when RankResultUpdater
        // runs.
        rankActivity.busy = true;
        RankConfig rankConfig = rankActivity.itemFactory;
        int position = rankingVm2.getPosition();
        // Throws NullPointerException if itemFactory is unset, before any request is made.
        Objects.requireNonNull(rankConfig);
        Result result = CommonUtils.INSTANCE.executeForResult(RankConfig.rankingService.getRankings(0, position, rankConfig.getPageLimit()));
        rankActivity.busy = false;
        // No update is posted once the activity is gone, though busy has already been cleared.
        if (!CommonUtils.INSTANCE.isActivityGone(rankActivity)) {
            ViewGroup viewGroup = rankActivity.recyclerView;
            if (viewGroup != null) {
                viewGroup.post(new RankResultUpdater(rankActivity, result));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
        }
    }
}
