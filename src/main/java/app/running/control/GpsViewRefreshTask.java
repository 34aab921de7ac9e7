/*
 * Runnable that refreshes the running activity's GPS indicator by calling showStatus on its
 * GpsView, with the activity as the argument.
 */
package app.running.control;

import com.sellara.runningdiary.ui.running.RunningActivity;
import com.sellara.runningdiary.ui.views.GpsView;

import kotlin.jvm.internal.Intrinsics;

public final class GpsViewRefreshTask implements Runnable {
    public final RunningActivity activity;

    @Override
    public final void run() {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        GpsView gpsView = activity.gpsView;
        // An unset gpsView throws UninitializedPropertyAccessException instead of silently
        // skipping the refresh.
        if (gpsView != null) {
            gpsView.showStatus(activity);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("gps");
            throw null;
        }
    }

    public GpsViewRefreshTask(RunningActivity activity) {
        this.activity = activity;
    }
}
