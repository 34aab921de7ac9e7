/*
 * Click handler that switches the running screen's dashboard layout through the activity's
 * toggleDashboardLayout. The clicked view is ignored, so it acts exactly like ResumeClickListener.
 */
package app.running.control;

import android.view.View;

import com.sellara.runningdiary.ui.running.RunningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshClickListener implements View.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(View view) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        activity.toggleDashboardLayout();
    }

    public RefreshClickListener(RunningActivity activity) {
        this.activity = activity;
    }
}
