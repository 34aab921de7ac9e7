/*
 * Applies the result of loading a further page of post records to PostRecordActivity's list. The
 * last item must be the Bottom footer that RecordListUpdater appends. Its state becomes Error on a
 * failed result, Ready when records arrived, and Nothing when the page is empty. New records are
 * inserted just before the footer, and the adapter is told of each change so the list redraws
 * without a full reload.
 */
package app.track.record;

import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.model.Bottom;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.record.PostRecordActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BottomStateUpdater implements Runnable {
    public final PostRecordActivity activity;
    public final Result result;

    @Override
    public final void run() {
        PostRecordActivity activity = this.activity;
        Result result = this.result;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        Intrinsics.checkParameterIsNotNull(result, "$result");
        ArrayList<Object> items = activity.items;
        // Precondition: items is non-empty and ends with a Bottom. An empty list throws on index
        // -1, and any other last item throws ClassCastException.
        Bottom bottom = (Bottom) items.get(items.size() - 1);
        if (bottom != null) {
            // lastIndex is the footer's position before any insertion. It serves both as the
            // target of its change notice and as the insertion point.
            int lastIndex = activity.items.size() - 1;
            RecyclerView recyclerView;
            if (result.getFail()) {
                bottom.setState(Bottom.State.Error);
                recyclerView = activity.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // A null adapter only skips the notice, but an unset recyclerView throws
                    // UninitializedPropertyAccessException.
                    if (adapter != null) {
                        adapter.notifyItemChanged(lastIndex);
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
            } else if (result.getData() != null && !((List) result.getRequireData()).isEmpty()) {
                bottom.setState(Bottom.State.Ready);
                recyclerView = activity.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        // The footer is redrawn at its old index before the new records push it
                        // down.
                        adapter.notifyItemChanged(lastIndex);
                    }

                    // new records go in front of the bottom item
                    activity.items.addAll(lastIndex, (Collection) result.getRequireData());
                    recyclerView = activity.recyclerView;
                    if (recyclerView != null) {
                        RecyclerView.Adapter insertedAdapter = recyclerView.getAdapter();
                        if (insertedAdapter != null) {
                            // Example: with 10 records and the footer at 10, a page of 5 lands at
                            // 10 through 14 and the footer moves to 15.
                            // notifyItemRangeInserted(10, 5) reports exactly that range.
                            insertedAdapter.notifyItemRangeInserted(lastIndex, ((List) result.getRequireData()).size());
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
            } else {
                bottom.setState(Bottom.State.Nothing);
                recyclerView = activity.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemChanged(lastIndex);
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
            }
        }

    }

    public BottomStateUpdater(PostRecordActivity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }
}
