/*
 * Loads a further page of post records keyed by the given PostRecordVm's id and posts the result
 * to BottomStateUpdater on the recycler view's UI thread. isLoading is set around the query and
 * cleared before the activity check, so it is false again whether or not the result is delivered.
 */
package app.track.record;

import android.view.ViewGroup;

import com.sellara.runningdiary.model.PostRecordVm;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.record.PostRecordActivity;

import app.util.CommonUtils;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class RecordLoadTask implements Runnable {
    public final PostRecordActivity activity;
    public final PostRecordVm vm;

    @Override
    public final void run() {
        PostRecordActivity activity = this.activity;
        PostRecordVm vm = this.vm;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        Intrinsics.checkParameterIsNotNull(vm, "$vm");
        activity.isLoading = true;
        PostRecordRepo repo = activity.viewState;
        long id = vm.getId();
        Objects.requireNonNull(repo);
        CommonUtils utils = CommonUtils.instance;
        // The same DAO query InitialLoadTask runs with 0L, here given the record's id.
        Result result = utils.executeForResult(PostRecordRepo.postRecordDao.getPostRecords(id));
        activity.isLoading = false;
        // If the activity is already gone, the result is dropped and no footer update is posted.
        if (!utils.isActivityGone(activity)) {
            ViewGroup recyclerView = activity.recyclerView;
            if (recyclerView != null) {
                recyclerView.post(new BottomStateUpdater(activity, result));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
        }

    }

    public RecordLoadTask(PostRecordActivity activity, PostRecordVm vm) {
        this.activity = activity;
        this.vm = vm;
    }
}
