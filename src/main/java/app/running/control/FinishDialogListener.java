/*
 * Dialog button handler that closes the running screen. It dismisses the dialog and then finishes
 * the activity it was built with, whichever button was pressed.
 */
package app.running.control;

import android.app.Activity;
import android.content.DialogInterface;

import com.sellara.runningdiary.ui.running.RunningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishDialogListener implements DialogInterface.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        // Dismissing before finish keeps the dialog window from outliving the activity.
        dialog.dismiss();
        activity.finish();
    }

    public FinishDialogListener(RunningActivity activity) {
        this.activity = activity;
    }
}
