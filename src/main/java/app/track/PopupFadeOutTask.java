/*
 * Fades the tooltip's root view to transparent over displayDelay milliseconds, then runs
 * PopupRemoveTask, which detaches the view.
 */
package app.track;

import kotlin.jvm.internal.Intrinsics;

public final class PopupFadeOutTask implements Runnable {
    public final Tooltip host;

    public PopupFadeOutTask(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        tooltip.rootView.animate().alpha(0.0f).setDuration(tooltip.displayDelay).withEndAction(new PopupRemoveTask(tooltip)).start();
    }
}
