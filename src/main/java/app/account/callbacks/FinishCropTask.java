/*
 * Finishes the crop activity. CropSaveTask posts it after a successful save, once the result has
 * been set to RESULT_OK, so the caller receives that result.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.CropActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishCropTask implements Runnable {

    public final CropActivity activity;

    public FinishCropTask(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CropActivity cropActivity = this.activity;
        Intrinsics.checkNotNullParameter(cropActivity, "this$0");
        cropActivity.finish();
    }
}
