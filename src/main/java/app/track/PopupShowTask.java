/*
 * Positions the tooltip's root view relative to its anchor and fades it in over displayDelay
 * milliseconds. The x position centres the tooltip on the anchor and is clamped against the screen
 * width. The y position puts it above or below the anchor, measured relative to the content view.
 */
package app.track;

import android.view.View;

import app.util.CommonUtils;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

public final class PopupShowTask implements Runnable {
    public final Tooltip host;

    public PopupShowTask(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        // The margin is the tooltip's gravity value converted from dp to pixels and rounded.
        int margin = MathKt.roundToInt(CommonUtils.INSTANCE.dipIntToPx(tooltip.gravity, tooltip.activity));
        int width = tooltip.activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int anchorWidth = tooltip.anchor.getWidth();
        int anchorHeight = tooltip.anchor.getHeight();
        int tooltipWidth = tooltip.rootView.getWidth();
        int tooltipHeight = tooltip.rootView.getHeight();
        int[] location = new int[2];
        tooltip.contentView.getLocationOnScreen(location);
        int contentY = location[1];
        tooltip.anchor.getLocationOnScreen(location);
        int anchorX = location[0];
        int y = location[1];
        // For example, an anchor at x 40 with width 100 and a tooltip of width 300 give 40 + 50 -
        // 150 = -60, which the clamp below raises to the margin.
        int x = (anchorX + (anchorWidth / 2)) - (tooltipWidth / 2);
        if (x < margin) {
            x = margin;
        }
        if (x + tooltipWidth > width) {
            // For example, a screen width of 1080, a tooltip width of 300 and a margin of 24 put a
            // tooltip that overflows on the right at x 756.
            x = (width - tooltipWidth) - margin;
        }
        int offset = tooltip.offset;
        // offset 1 places it below the anchor and any other value above. Subtracting contentY makes
        // y relative to the content view.
        if (offset == 1) {
            y = ((y + anchorHeight) - contentY) + margin;
        } else {
            y = ((y - tooltipHeight) - contentY) - margin;
        }
        tooltip.rootView.setTranslationX(x);
        tooltip.rootView.setTranslationY(y);
        tooltip.rootView.setVisibility(View.VISIBLE);
        // The view is made visible at alpha 0 first, so the fade starts from fully transparent.
        tooltip.rootView.setAlpha(0.0f);
        tooltip.rootView.animate().alpha(1.0f).setDuration(tooltip.displayDelay).start();
    }
}
