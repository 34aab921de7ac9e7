/*
 * Dismisses the ranking info overlay on click. Two animations start together, each running for
 * shortDuration. infoView fades to alpha 0 while scaling by scaleUp, and frameInfo's background
 * color moves from dimColor to clearColor. RankHideInfoRunnable runs as the fade's end action and
 * hides frameInfo, so the overlay is removed only after the fade has played out.
 */
package app.rank;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.rank.RankActivity;

import app.account.callbacks.ProfileViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class RankInfoToggleListener implements View.OnClickListener {
    public final RankActivity activity;

    public RankInfoToggleListener(RankActivity rankActivity) {
        this.activity = rankActivity;
    }

    public final void onClick(View view) {
        RankActivity rankActivity = this.activity;
        Intrinsics.checkNotNullParameter(rankActivity, "this$0");
        ViewGroup viewGroup = rankActivity.infoView;
        if (viewGroup != null) {
            // Uses a decelerating curve; withEndAction defers the hide until this fade completes.
            viewGroup.animate().alpha(0.0f).scaleX(rankActivity.scaleUp).scaleY(rankActivity.scaleUp).setDuration(rankActivity.shortDuration).setInterpolator(new DecelerateInterpolator()).withEndAction(new RankHideInfoRunnable(rankActivity)).start();
            FrameLayout frameLayout = rankActivity.frameInfo;
            if (frameLayout != null) {
                frameLayout.setBackgroundColor(rankActivity.getColor(R.color.white_20_alpha));
                FrameLayout frameLayout2 = rankActivity.frameInfo;
                if (frameLayout2 != null) {
                    // ObjectAnimator drives the property named color through a setter on the
                    // ProfileViewHolder wrapper around frameInfo. ArgbEvaluator is set so the
                    // packed color ints are blended channel by channel instead of as one number.
                    ObjectAnimator ofInt = ObjectAnimator.ofInt(new ProfileViewHolder(frameLayout2), "color", new int[]{rankActivity.dimColor, rankActivity.clearColor});
                    ofInt.setDuration(rankActivity.shortDuration);
                    ofInt.setEvaluator(new ArgbEvaluator());
                    ofInt.start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("frameInfo");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("frameInfo");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewInfo");
        throw null;
    }
}
