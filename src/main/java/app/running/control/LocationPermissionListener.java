/*
 * Dialog button handler that asks the system for the fine location permission for the running
 * activity, whichever button was pressed.
 */
package app.running.control;

import android.app.Activity;
import android.content.DialogInterface;

import com.sellara.runningdiary.ui.running.RunningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        // Request code 100 identifies this request when the answer returns to the activity's
        // onRequestPermissionsResult.
        activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 100);
    }

    public LocationPermissionListener(RunningActivity activity) {
        this.activity = activity;
    }
}
