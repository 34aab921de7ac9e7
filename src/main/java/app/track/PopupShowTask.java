package app.track;

import android.view.View;

import app.util.CommonUtils;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Places the tooltip next to its anchor, clamped to the screen, then fades it in over
 * displayDelay.
 */
public final class PopupShowTask implements Runnable {
    public final Tooltip host;

    public PopupShowTask(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        // Pixel margin, converted from tooltip.gravity as a dip value. It is kept from the screen
        // edges and from the anchor.
        int margin = MathKt.roundToInt(CommonUtils.INSTANCE.dipIntToPx(tooltip.gravity, tooltip.activity));
        int width = tooltip.activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int width2 = tooltip.anchor.getWidth();
        int height = tooltip.anchor.getHeight();
        int width3 = tooltip.rootView.getWidth();
        int height2 = tooltip.rootView.getHeight();
        int[] iArr = new int[2];
        tooltip.contentView.getLocationOnScreen(iArr);
        int i = iArr[1];
        tooltip.anchor.getLocationOnScreen(iArr);
        int i2 = iArr[0];
        int i3 = iArr[1];
        // Centres the tooltip on the anchor. For example, anchor x=100, width 60, tooltip width 80
        // gives 100+30-40 = 90.
        int i4 = (i2 + (width2 / 2)) - (width3 / 2);
        if (i4 < margin) {
            i4 = margin;
        }
        // This clamp runs after the left one, so a tooltip wider than the screen ends up
        // right-aligned.
        if (i4 + width3 > width) {
            i4 = (width - width3) - margin;
        }
        int i5 = tooltip.offset;
        // offset 1 places it below the anchor and any other value above. Subtracting i makes y
        // relative to the content view.
        if (i5 == 1) {
            i3 = ((i3 + height) - i) + margin;
        } else {
            i3 = ((i3 - height2) - i) - margin;
        }
        tooltip.rootView.setTranslationX(i4);
        tooltip.rootView.setTranslationY(i3);
        tooltip.rootView.setVisibility(View.VISIBLE);
        // Alpha is set to 0 after the view is made visible, so the fade always starts from
        // transparent.
        tooltip.rootView.setAlpha(0.0f);
        tooltip.rootView.animate().alpha(1.0f).setDuration(tooltip.displayDelay).start();
    }
}
