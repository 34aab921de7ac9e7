/*
 * Resets and animates the user info screen's edit button. The button is moved left by offsetX,
 * given the new text and re-enabled. It then slides back to its resting position while fading to
 * full opacity over durationMs.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class EditAnimationRunnable implements Runnable {
    public final UserInfoActivity activity;
    public final float offsetX;
    public final int textResId;
    public final long durationMs;

    public EditAnimationRunnable(UserInfoActivity activity, float offsetX, int textResId, long durationMs) {
        this.activity = activity;
        this.offsetX = offsetX;
        this.textResId = textResId;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        activity.editButton.setTranslationX(-offsetX);
        activity.editButton.setText(textResId);
        activity.editButton.setEnabled(true);
        // Alpha ends at 1 whatever its value was when the task ran.
        activity.editButton.animate().alpha(1f).translationX(0f).setDuration(durationMs).start();
    }
}
