/*
 * Calls the tooltip's show method when the attached view is clicked. The clicked view is ignored,
 * and the same Tooltip is the host of the other popup tasks.
 */
package app.track;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PopupClickListener implements View.OnClickListener {
    public final Tooltip host;

    public PopupClickListener(Tooltip tooltip) {
        this.host = tooltip;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Tooltip tooltip = this.host;
        Intrinsics.checkNotNullParameter(tooltip, "this$0");
        tooltip.show();
    }
}
