/*
 * Runnable that shows a Snackbar with the no_image_set message, anchored to the running activity's
 * window decor view so that no particular content view is needed.
 */
package app.running.control;

import android.app.Activity;
import android.view.View;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.running.RunningActivity;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class NoImageSnackbarTask implements Runnable {
    public final RunningActivity activity;

    @Override
    public final void run() {
        Activity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        View decorView = activity.getWindow().getDecorView();
        Snackbar.make(decorView, R.string.no_image_set, 0).show();
    }

    public NoImageSnackbarTask(RunningActivity activity) {
        this.activity = activity;
    }
}
