/*
 * Dialog button handler that calls CommonUtilsKt.openAppSettings with the running activity as
 * context, whichever button was pressed.
 */
package app.running.control;

import android.content.DialogInterface;

import com.sellara.runningdiary.ui.running.RunningActivity;

import app.util.CommonUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        CommonUtilsKt.openAppSettings(activity);
    }

    public SettingsDialogListener(RunningActivity activity) {
        this.activity = activity;
    }
}
