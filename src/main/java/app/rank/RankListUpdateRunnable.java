/*
 * UI-thread step that RankLoadRunnable posts after fetching the page around the current user's own
 * rank. It does nothing when the activity is gone or the result failed, so on failure the loading
 * layout stays up. On success the items list is rebuilt and the adapter is told to redraw
 * everything. Then the current user's row is found by id to pick the scroll target.
 */
package app.rank;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import app.sync.UserSession;

import com.sellara.runningdiary.model.Bottom;
import com.sellara.runningdiary.model.RankingVm;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.UserVm;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.List;

/**
 * Replaces the list with the self-rank result and appends a Ready footer. It then scrolls to the
 * current user and calls scaleDownReveal.
 */
public final class RankListUpdateRunnable implements Runnable {
    public final RankActivity activity;
    public final Result result;

    public RankListUpdateRunnable(RankActivity rankActivity, Result result2) {
        this.activity = rankActivity;
        this.result = result2;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Result result2 = this.result;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        Intrinsics.checkNotNullParameter(result2, "$result");
        if (!CommonUtils.INSTANCE.isActivityGone(rankActivity)) {
            if (!result2.getFail()) {
                // Clearing first discards any pages loaded before, so the list holds exactly this
                // result plus the footer; RankResultUpdater relies on the footer being the last
                // item.
                rankActivity.items.clear();
                rankActivity.items.addAll((Collection) result2.getRequireData());
                rankActivity.items.add(new Bottom(Bottom.State.Ready));
                RecyclerView recyclerView = rankActivity.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        // Uses a full refresh because every row may have changed. With no adapter
                        // attached, the list is still updated but nothing is redrawn.
                        adapter.notifyDataSetChanged();
                    }
                    // Find the current user's position in the ranking, -1 if absent
                    boolean found = false;
                    int position = 0;
                    // Stops at the first matching row, so position is its index: for users with
                    // ids 7, 12 and 31 and current id 12, position ends at 1.
                    // UserSession.currentUser must be set or the null check throws, but on an
                    // empty result the loop body never runs and no check is made.
                    for (Object next : (List) result2.getRequireData()) {
                        int userId = ((RankingVm) next).getUserId();
                        UserVm userVm = UserSession.currentUser;
                        Intrinsics.checkNotNull(userVm);
                        if (userId == userVm.getId()) {
                            found = true;
                        }
                        if (found) {
                            break;
                        }
                        position++;
                    }
                    if (!found) {
                        position = -1;
                    }
                    // The index is valid in items because the rows were added from index 0 and the
                    // footer comes after them.
                    if (position > -1) {
                        RecyclerView recyclerView2 = rankActivity.recyclerView;
                        if (recyclerView2 != null) {
                            recyclerView2.scrollToPosition(position);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                            throw null;
                        }
                    }
                    CommonUtils commonUtils = CommonUtils.INSTANCE;
                    ConstraintLayout constraintLayout = rankActivity.loadingLayout;
                    if (constraintLayout != null) {
                        RecyclerView recyclerView3 = rankActivity.recyclerView;
                        if (recyclerView3 != null) {
                            // The reveal runs whether or not the user was found.
                            commonUtils.scaleDownReveal(constraintLayout, recyclerView3, false, null);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("layoutLoading");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
            }
        }
    }
}
