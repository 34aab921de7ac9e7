/*
 * Ends the pre-run countdown screen. It removes the prepare container and the count text from the
 * root layout, then fades the running container in while scaling it to normal size. When that
 * animation ends, it runs RunningStartTask. rootContainer, prepareContainer and countText must all
 * be set, or an UninitializedPropertyAccessException is thrown before any view is changed.
 */
package app.running.control;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sellara.runningdiary.ui.running.RunningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayRemoveTask implements Runnable {
    public final RunningActivity activity;

    @Override
    public final void run() {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        ConstraintLayout rootContainer = activity.rootContainer;
        if (rootContainer != null) {
            ConstraintLayout prepareContainer = activity.prepareContainer;
            if (prepareContainer != null) {
                rootContainer.removeView(prepareContainer);
                rootContainer = activity.rootContainer;
                if (rootContainer != null) {
                    TextView countText = activity.countText;
                    if (countText != null) {
                        rootContainer.removeView(countText);
                        // The start values are alpha 0, horizontal scale from the activity's
                        // goScaleX and vertical scale 1.03. The container then eases to 1.0 on
                        // both axes as it fades in.
                        activity.getRunningContainer().setAlpha(0.0F);
                        activity.getRunningContainer().setScaleX(activity.goScaleX);
                        activity.getRunningContainer().setScaleY(1.03F);
                        activity.getRunningContainer().setVisibility(0);
                        // The ViewPropertyAnimator starts by itself: it waits 250 ms, runs for
                        // animDuration, and only then runs RunningStartTask.
                        activity.getRunningContainer().animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setStartDelay(250L).setDuration(activity.animDuration).withEndAction(new RunningStartTask(activity));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("txtCount");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rootContainer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("prepareContainer");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rootContainer");
            throw null;
        }
    }

    public OverlayRemoveTask(RunningActivity activity) {
        this.activity = activity;
    }
}
