/*
 * Runs once otherLinearLayout has finished fading out after a tap. It restores the next-level text
 * to full scale and opacity so it takes the level block's place.
 */
package app.achievement.query;

import android.widget.TextView;

import com.sellara.runningdiary.ui.analysis.AnalysisActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 更新[txtNextLevel]的可见性
 */
public final class NextLevelRevealRunnable implements Runnable {
    public final AnalysisActivity activity;

    public NextLevelRevealRunnable(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnalysisActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        TextView nextLevelView = activity.nextLevelText;
        // A null field throws an UninitializedPropertyAccessException named txtNextLevel instead
        // of animating.
        if (nextLevelView != null) {
            nextLevelView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("txtNextLevel");
            throw null;
        }
    }
}
