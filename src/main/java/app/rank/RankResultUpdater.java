/*
 * UI-thread step, posted by RankFetchRunnable, that merges one fetched ranking page into the list.
 * The last element of items is the footer, a Bottom whose state tells the adapter what to draw at
 * the end. The result sets that state: Error on failure, Nothing when the page is null or empty,
 * and Ready otherwise. Only the Ready case adds rows.
 */
package app.rank;

import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.model.Bottom;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RankResultUpdater implements Runnable {
    public final RankActivity activity;
    public final Result result;

    public RankResultUpdater(RankActivity rankActivity, Result result2) {
        this.activity = rankActivity;
        this.result = result2;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Result result2 = this.result;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        Intrinsics.checkNotNullParameter(result2, "$result");
        ArrayList<Object> arrayList = rankActivity.items;
        // The cast assumes the footer is last, as RankListUpdateRunnable arranges; an empty items
        // list throws here.
        Bottom bottom = (Bottom) arrayList.get(arrayList.size() - 1);
        if (bottom != null) {
            // size is the footer's index and, after the insert below, the index of the first new
            // row.
            int size = rankActivity.items.size() - 1;
            if (result2.getFail()) {
                bottom.setState(Bottom.State.Error);
                RecyclerView recyclerView = rankActivity.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemChanged(size);
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            } else if (result2.getData() == null || ((List) result2.getRequireData()).isEmpty()) {
                bottom.setState(Bottom.State.Nothing);
                RecyclerView recyclerView2 = rankActivity.recyclerView;
                if (recyclerView2 != null) {
                    RecyclerView.Adapter adapter2 = recyclerView2.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyItemChanged(size);
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            } else {
                bottom.setState(Bottom.State.Ready);
                RecyclerView recyclerView3 = rankActivity.recyclerView;
                if (recyclerView3 != null) {
                    RecyclerView.Adapter adapter3 = recyclerView3.getAdapter();
                    if (adapter3 != null) {
                        // The footer is notified while it is still at its old index, before rows
                        // are pushed ahead of it.
                        adapter3.notifyItemChanged(size);
                    }
                    // Inserting at size keeps the footer last: with 20 rows plus the footer, size
                    // is 20, a 20-row page fills indexes 20 to 39 and the footer moves to 40.
                    rankActivity.items.addAll(size, (Collection) result2.getRequireData());
                    RecyclerView recyclerView4 = rankActivity.recyclerView;
                    if (recyclerView4 != null) {
                        RecyclerView.Adapter adapter4 = recyclerView4.getAdapter();
                        if (adapter4 != null) {
                            // A range insert lets the adapter animate only the new rows instead of
                            // redrawing the whole list.
                            adapter4.notifyItemRangeInserted(size, ((List) result2.getRequireData()).size());
                            return;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
        }
    }
}
