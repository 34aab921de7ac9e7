/*
 * Runnable that asks the running activity to show its map fragment, the same call
 * ContentRevealClickListener makes, but without the reveal animation.
 */
package app.running.control;

import com.sellara.runningdiary.ui.running.RunningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TimerPauseTask implements Runnable {
    public final RunningActivity activity;

    @Override
    public final void run() {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        activity.showMapFragment();
    }

    public TimerPauseTask(RunningActivity activity) {
        this.activity = activity;
    }
}
