/*
 * Starts saving the crop when the done control is clicked. It disables the crop view and the done
 * button so the save can't be started twice, sets finishBlocked, and hands a CropSaveTask to the
 * shared executor, which later clears the flag and finishes the activity.
 */
package app.account.callbacks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.sellara.runningdiary.ui.account.CropActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CropConfirmClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public CropConfirmClickListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CropActivity cropActivity = this.activity;
        Intrinsics.checkNotNullParameter(cropActivity, "this$0");
        FrameLayout frameLayout = cropActivity.cropView;
        if (frameLayout != null) {
            frameLayout.setEnabled(false);
            TextView textView = cropActivity.doneButton;
            if (textView != null) {
                textView.setEnabled(false);
                // The flag is set before the task is queued, so it is already up from the moment
                // the background save can run.
                cropActivity.finishBlocked = true;
                CommonUtils.executor.execute(new CropSaveTask(cropActivity));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("txtDone");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("crop");
        throw null;
    }
}
