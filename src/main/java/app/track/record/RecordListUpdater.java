/*
 * Replaces PostRecordActivity's list with a freshly loaded first page. The items are cleared,
 * refilled from the result and closed with a Bottom footer in the Ready state. The whole adapter
 * is then refreshed, and the loading layout is passed with the recycler view to scaleDownReveal.
 * If the activity is gone or the load failed, nothing happens, so the list and loading layout stay
 * as they were.
 */
package app.track.record;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sellara.runningdiary.model.Bottom;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.record.PostRecordActivity;

import app.util.CommonUtils;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class RecordListUpdater implements Runnable {
    public final PostRecordActivity activity;
    public final Result result;

    @Override
    public final void run() {
        PostRecordActivity activity = this.activity;
        Result result = this.result;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        Intrinsics.checkParameterIsNotNull(result, "$data");
        CommonUtils utils = CommonUtils.instance;
        if (!utils.isActivityGone(activity) && !result.getFail()) {
            activity.items.clear();
            activity.items.addAll((Collection) result.getRequireData());
            // The footer must stay last, because BottomStateUpdater reads it from the final index
            // and inserts later pages in front of it.
            activity.items.add(new Bottom(Bottom.State.Ready));
            RecyclerView recyclerView = activity.recyclerView;
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // A full refresh is used because every position may have changed after the
                    // clear and refill.
                    adapter.notifyDataSetChanged();
                }

                ConstraintLayout layoutLoading = activity.loadingLayout;
                if (layoutLoading != null) {
                    recyclerView = activity.recyclerView;
                    if (recyclerView != null) {
                        utils.scaleDownReveal(layoutLoading, recyclerView, true, null);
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

    public RecordListUpdater(PostRecordActivity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }
}
