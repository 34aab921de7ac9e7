/*
 * Dialog button handler that has CommonUtils request that the running activity be exempted from
 * battery optimizations. The dialog and the pressed button are ignored, so any button it is
 * attached to does the same.
 */
package app.running.control;

import android.content.DialogInterface;

import com.sellara.runningdiary.ui.running.RunningActivity;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ExportDialogListener implements DialogInterface.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        CommonUtils utils = CommonUtils.instance;
        utils.requestIgnoreBatteryOptimizations(activity);
    }

    public ExportDialogListener(RunningActivity activity) {
        this.activity = activity;
    }
}
