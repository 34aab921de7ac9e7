/*
 * Ends the fade-out by setting the tooltip's pending and dismissed flags and removing its root
 * view from the content view.
 */
package app.track;

import kotlin.jvm.internal.Intrinsics;

public final class PopupRemoveTask implements Runnable {
    public final Tooltip host;

    public PopupRemoveTask(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        tooltip.pending = true;
        tooltip.dismissed = true;
        tooltip.contentView.removeView(tooltip.rootView);
    }
}
