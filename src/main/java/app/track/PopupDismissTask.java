/*
 * A runnable that calls the tooltip's show method when run and does nothing else.
 */
package app.track;

import kotlin.jvm.internal.Intrinsics;

public final class PopupDismissTask implements Runnable {
    public final Tooltip host;

    public PopupDismissTask(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        tooltip.show();
    }
}
