/*
 * Toggles the analysis screen between the next-level text and the level block (levelText plus
 * otherLinearLayout). Each tap shrinks to 0.9 and fades out whichever side is showing, then an
 * animation end action brings the other side back. The only state read is the next-level view's
 * alpha: non-zero means it is showing. LevelRevealRunnable and NextLevelRevealRunnable do the
 * restoring.
 */
package app.achievement.query;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.runningdiary.ui.analysis.AnalysisActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 在下一等级文字与等级信息之间切换显示的监听器
 */
public final class AnalysisToggleListener implements View.OnClickListener {
    /**
     * Activity whose lateinit view fields are animated.
     */
    public final AnalysisActivity activity;

    public AnalysisToggleListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        AnalysisActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        TextView nextLevelView = activity.nextLevelText;
        if (nextLevelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtNextLevel");
            throw null;
        }
        // Alpha 0 marks that the level block is showing. Any other alpha, including one caught
        // mid-animation, takes the branch that hides the next-level text.
        if (nextLevelView.getAlpha() != 0.0f) {
            TextView visibleNextLevelView = activity.nextLevelText;
            if (visibleNextLevelView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtNextLevel");
                throw null;
            }
            visibleNextLevelView.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.0f).withEndAction(new LevelRevealRunnable(activity)).start();
            return;
        }
        LinearLayout linearLayout = activity.otherLinearLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutOther");
            throw null;
        }
        // Only this animation carries the end action, so the next-level text reappears once
        // otherLinearLayout has faded. The level text fades alongside it without a callback of its
        // own.
        linearLayout.animate().scaleX(0.9f).scaleY(0.9f).withEndAction(new NextLevelRevealRunnable(activity)).alpha(0.0f).start();
        TextView beginBtn = activity.levelText;
        if (beginBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtLevel");
            throw null;
        }
        beginBtn.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.0f).start();
    }
}
