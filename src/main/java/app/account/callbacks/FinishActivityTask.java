/*
 * Finishes the crop activity. CropSaveTask posts it to the done button after a failed save, so
 * finish runs on the UI thread without a result being set.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.CropActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishActivityTask implements Runnable {

    public final CropActivity activity;

    public FinishActivityTask(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CropActivity cropActivity = this.activity;
        Intrinsics.checkNotNullParameter(cropActivity, "this$0");
        cropActivity.finish();
    }
}
