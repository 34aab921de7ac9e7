/*
 * Asks the ranking service, in the background, for the page around the signed-in user, passing the
 * session's auth header. It then posts RankListUpdateRunnable to the list, which rebuilds the
 * items and scrolls to the user. The result is posted even when it failed, and the posted step
 * decides what to do with it.
 */
package app.rank;

import android.view.ViewGroup;

import app.util.CommonUtils;
import app.sync.UserSession;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RankLoadRunnable implements Runnable {
    public final RankActivity activity;

    public RankLoadRunnable(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        RankConfig rankConfig = rankActivity.itemFactory;
        Objects.requireNonNull(rankConfig);
        Result result = CommonUtils.INSTANCE.executeForResult(RankConfig.rankingService.getMyPosition(UserSession.INSTANCE.getAuthHeader()));
        ViewGroup viewGroup = rankActivity.recyclerView;
        if (viewGroup != null) {
            viewGroup.post(new RankListUpdateRunnable(rankActivity, result));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }
}
