/*
 * UI-thread step that swaps the loading layout for the ranking list through
 * CommonUtils.scaleDownReveal, passing the loading layout first and the list second. It reads both
 * views from the activity and touches no data, so it can run whether or not any rows were loaded.
 * If either view is still unset, it throws an uninitialized-property exception naming that view.
 */
package app.rank;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calls scaleDownReveal with false on the loading layout and the list. RankListUpdateRunnable makes
 * the same call after a successful load.
 */
public final class RankShowLoadingRunnable implements Runnable {
    public final RankActivity activity;

    public RankShowLoadingRunnable(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        ConstraintLayout constraintLayout = rankActivity.loadingLayout;
        if (constraintLayout != null) {
            RecyclerView recyclerView = rankActivity.recyclerView;
            if (recyclerView != null) {
                commonUtils.scaleDownReveal(constraintLayout, recyclerView, false, null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("layoutLoading");
            throw null;
        }
    }
}
