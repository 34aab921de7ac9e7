/*
 * Loads the first ranking page in the background, like RankLoadFirstRunnable, but also holds the
 * busy flag while it works. It then posts RankDataRunnable to the list so the page is shown on the
 * UI thread.
 */
package app.rank;

import android.view.ViewGroup;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RankStartRunnable implements Runnable {
    public final RankActivity activity;

    public RankStartRunnable(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        rankActivity.busy = true;
        RankConfig rankConfig = rankActivity.itemFactory;
        Objects.requireNonNull(rankConfig);
        Result result = CommonUtils.INSTANCE.executeForResult(RankConfig.rankingService.getRankings(0, 0, rankConfig.getPageLimit()));
        ViewGroup viewGroup = rankActivity.recyclerView;
        if (viewGroup != null) {
            viewGroup.post(new RankDataRunnable(rankActivity, result));
            // busy is cleared once the post is queued, which can be before RankDataRunnable has
            // shown the page.
            rankActivity.busy = false;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        throw null;
    }
}
