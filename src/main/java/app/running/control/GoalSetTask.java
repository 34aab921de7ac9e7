/*
 * Runnable that hands a GoalVm to the running activity's NextGoalView. Both are captured at
 * construction, so the goal shown is the one passed in, not one read when the task runs.
 */
package app.running.control;

import com.sellara.runningdiary.model.GoalVm;
import com.sellara.runningdiary.ui.running.RunningActivity;
import com.sellara.runningdiary.ui.views.NextGoalView;

import kotlin.jvm.internal.Intrinsics;

public final class GoalSetTask implements Runnable {
    public final RunningActivity activity;
    public final GoalVm goal;

    public GoalSetTask(RunningActivity activity, GoalVm goal) {
        this.activity = activity;
        this.goal = goal;
    }

    @Override
    public final void run() {
        RunningActivity activity = this.activity;
        GoalVm goal = this.goal;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        // If either captured value is null, this throws before the view is touched.
        Intrinsics.checkParameterIsNotNull(goal, "$goal");
        NextGoalView goalView = activity.goalView;
        // An unset goalView makes the task throw UninitializedPropertyAccessException rather than
        // skip the update.
        if (goalView != null) {
            goalView.setGoal(goal);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewGoal");
            throw null;
        }
    }
}
