/*
 * Loads the first page of post records for PostRecordActivity and passes the result to
 * RecordListUpdater on the recycler view's UI thread. isLoading is true for the length of the
 * query and is cleared before the update is posted.
 */
package app.track.record;

import android.view.ViewGroup;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.record.PostRecordActivity;

import app.util.CommonUtils;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class InitialLoadTask implements Runnable {
    public final PostRecordActivity activity;

    @Override
    public final void run() {
        PostRecordActivity activity = this.activity;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        activity.isLoading = true;
        Objects.requireNonNull(activity.viewState);
        CommonUtils utils = CommonUtils.instance;
        // 0L is passed where RecordLoadTask passes a record's id.
        Result result = utils.executeForResult(PostRecordRepo.postRecordDao.getPostRecords(0L));
        activity.isLoading = false;
        ViewGroup recyclerView = activity.recyclerView;
        if (recyclerView != null) {
            // View.post queues the update on the main thread, where the item list and adapter are
            // changed.
            recyclerView.post(new RecordListUpdater(activity, result));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }

    public InitialLoadTask(PostRecordActivity activity) {
        this.activity = activity;
    }
}
