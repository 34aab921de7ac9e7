/*
 * End action for the info fade-out started by RankInfoToggleListener. Once the animation finishes
 * it sets frameInfo to GONE (8), so the hidden overlay stops taking space and touches.
 */
package app.rank;

import android.widget.FrameLayout;

import com.sellara.runningdiary.ui.rank.RankActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RankHideInfoRunnable implements Runnable {
    public final RankActivity activity;

    public RankHideInfoRunnable(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void run() {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        FrameLayout frameLayout = rankActivity.frameInfo;
        if (frameLayout != null) {
            frameLayout.setVisibility(8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("frameInfo");
            throw null;
        }
    }
}
