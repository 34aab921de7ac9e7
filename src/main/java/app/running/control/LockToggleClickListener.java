/*
 * Toggles a screen lock for the running screen, with the activity's ringActive flag holding the
 * current state. Locking disables and hides the dashboard controls, blacks out the window
 * background, keeps the screen on in fullscreen and drops brightness to its minimum. Unlocking
 * reverses each of these steps. A paused run is not locked; a tooltip on the pause image explains
 * instead. The window background saved in backgroundDrawable when locking is what unlocking puts
 * back.
 */
package app.running.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.running.RunningActivity;

import app.track.Tooltip;

import kotlin.jvm.internal.Intrinsics;

public final class LockToggleClickListener implements View.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(View view) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        ViewGroup group;
        ImageView image;
        // ringActive true means the screen is currently locked, so this branch unlocks it.
        if (activity.ringActive) {
            group = activity.dashboard;
            if (group != null) {
                group.setEnabled(true);
                image = activity.mapImage;
                if (image != null) {
                    // 0 is View.VISIBLE. The lock branch hid these views with INVISIBLE, which
                    // kept their layout space, so nothing shifts when they return.
                    image.setVisibility(0);
                    image = activity.pauseImage;
                    if (image != null) {
                        image.setVisibility(0);
                        group = activity.gpsView;
                        if (group != null) {
                            group.setEnabled(true);
                            group = activity.gpsView;
                            if (group != null) {
                                group.setVisibility(0);
                                // The background is restored only when a drawable was saved. If
                                // none was, the decor view keeps the background it has now.
                                if (activity.backgroundDrawable != null) {
                                    activity.getWindow().getDecorView().setBackground(activity.backgroundDrawable);
                                }

                                // Clears the same two flags the lock branch sets together, turning
                                // fullscreen and keep-screen-on off again.
                                activity.getWindow().clearFlags(1024);
                                activity.getWindow().clearFlags(128);
                                image = activity.lockImage;
                                if (image != null) {
                                    image.setBackgroundResource(R.drawable.clickable_circle_b_bg);
                                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                                    // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                                    // which hands brightness back to the system setting.
                                    attributes.screenBrightness = -1.0F;
                                    // Changes to the attributes object take effect only after
                                    // setAttributes writes it back to the window.
                                    activity.getWindow().setAttributes(attributes);
                                    // The flag flips only after every view lookup has succeeded.
                                    // Any unset view throws first and leaves the state as locked.
                                    activity.ringActive = false;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("imgLock");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gps");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gps");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("imgPause");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("imgMap");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("dashboard");
                throw null;
            }
        } else {
            // While the run is paused, nothing is locked. The tooltip on the pause image shows the
            // lock_explain text and ringActive stays false.
            if (activity.getRunningService().isPaused()) {
                image = activity.pauseImage;
                if (image != null) {
                    Tooltip tooltip = new Tooltip(activity, image, R.string.lock_explain, 0);
                    tooltip.reposition();
                    Tooltip.hideDelayed(tooltip);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("imgPause");
                    throw null;
                }
            } else {
                group = activity.dashboard;
                if (group != null) {
                    group.setEnabled(false);
                    image = activity.mapImage;
                    if (image != null) {
                        // 4 is View.INVISIBLE, so the controls vanish but keep their layout space
                        // for the unlock branch.
                        image.setVisibility(4);
                        image = activity.pauseImage;
                        if (image != null) {
                            image.setVisibility(4);
                            group = activity.gpsView;
                            if (group != null) {
                                group.setVisibility(4);
                                group = activity.gpsView;
                                if (group != null) {
                                    group.setEnabled(false);
                                    // The current background must be saved before it is replaced
                                    // with black, because unlocking restores exactly this
                                    // drawable.
                                    activity.backgroundDrawable = activity.getWindow().getDecorView().getBackground();
                                    activity.getWindow().getDecorView().setBackgroundResource(R.color.black);
                                    // fullscreen and keep the screen on while locked
                                    activity.getWindow().setFlags(1024 | 128, 1024 | 128);
                                    image = activity.lockImage;
                                    if (image != null) {
                                        image.setBackgroundResource(R.drawable.clickable_circle_w_bg);
                                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                                        // Brightness 0 dims the window to its minimum while
                                        // locked. Unlocking resets it to -1.
                                        attributes.screenBrightness = 0.0F;
                                        activity.getWindow().setAttributes(attributes);
                                        activity.ringActive = true;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("imgLock");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("gps");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gps");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("imgPause");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("imgMap");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dashboard");
                    throw null;
                }
            }
        }

    }

    public LockToggleClickListener(RunningActivity activity) {
        this.activity = activity;
    }
}
