/*
 * Reveals the map over the running screen when clicked. It always asks RunningActivity to show its
 * map fragment. Then, once per reveal, it posts a MapOpeningEvent and fades and scales the
 * activity's map container into view with an AnimatorSet, whose end is handled by MapShowListener.
 * The activity's mapCollapsing flag is the shared state that stops another tap from starting a
 * second animation while the flag is set.
 */
package app.running.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.sellara.runningdiary.ui.running.RunningActivity;

import app.util.CommonUtilsKt;
import app.model.data.MapOpeningEvent;

import kotlin.jvm.internal.Intrinsics;

public final class ContentRevealClickListener implements View.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(View view) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        // showMapFragment runs on every click, even when the flag check below skips the animation.
        activity.showMapFragment();
        if (!activity.mapCollapsing) {
            // The flag is set before the animation is built, so later taps skip the block until
            // other code clears it.
            activity.mapCollapsing = true;
            if (activity.isActive()) {
                activity.getWindow().getDecorView().setSystemUiVisibility(9472);
            }

            CommonUtilsKt.postEvent(new MapOpeningEvent());
            AnimatorSet set = new AnimatorSet();
            // Duration and interpolator are set on the set, so all three child animators share
            // them.
            set.setDuration(activity.mapAnimDuration);
            set.setInterpolator(activity.decelerateInterpolator);
            set.addListener(new MapShowListener(activity));
            FrameLayout container = activity.mapViewsContainer;
            if (container != null) {
                // Each step re-reads the activity field. A null container throws
                // UninitializedPropertyAccessException naming mapViewsContainer instead of
                // animating.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(container, "scaleX", new float[]{0.9F, 1.0F});
                container = activity.mapViewsContainer;
                if (container != null) {
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(container, "scaleY", new float[]{0.9F, 1.0F});
                    container = activity.mapViewsContainer;
                    if (container != null) {
                        // Scale 0.9 to 1.0 on both axes runs together with alpha 0 to 1, so the
                        // container grows by a tenth while it fades in.
                        set.playTogether(scaleXAnimator, scaleYAnimator, ObjectAnimator.ofFloat(container, "alpha", new float[]{0.0F, 1.0F}));
                        container = activity.mapViewsContainer;
                        if (container != null) {
                            // The container is made visible only after the set is fully built, and
                            // right before it starts, so the fade begins from alpha 0.
                            container.setVisibility(0);
                            set.start();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mapViewsContainer");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mapViewsContainer");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mapViewsContainer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mapViewsContainer");
                throw null;
            }
        }

    }

    public ContentRevealClickListener(RunningActivity activity) {
        this.activity = activity;
    }
}
