/*
 * Runs as the end action after the listener has faded out the next-level text. It brings levelText
 * and otherLinearLayout back from the 0.9 scale and zero alpha left by the other branch, so the
 * level block shows again.
 */
package app.achievement.query;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.runningdiary.ui.analysis.AnalysisActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 恢复[txtLevel]与[linearLayoutOther]的显示
 */
public final class LevelRevealRunnable implements Runnable {
    public final AnalysisActivity activity;

    public LevelRevealRunnable(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnalysisActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        // A null view field throws an exception naming it, so nothing is restored if levelText is
        // missing.
        TextView levelView = activity.levelText;
        if (levelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtLevel");
            throw null;
        }
        levelView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();

        LinearLayout linearLayout = activity.otherLinearLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutOther");
            throw null;
        }
        linearLayout.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();
    }
}
