/*
 * Switches a GpsView's icon between an unchecked and a checked radio drawable each time it runs,
 * producing a blink when run repeatedly.
 */
package app.ui.widgets;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.views.GpsView;

import kotlin.jvm.internal.Intrinsics;

public final class GpsIconToggler implements Runnable {
    public final GpsView gpsView;

    public GpsIconToggler(GpsView gpsView) {
        this.gpsView = gpsView;
    }

    @Override
    public final void run() {
        GpsView view = this.gpsView;
        Intrinsics.checkNotNullParameter(view, "this$0");
        // The flag names the current state: when true the icon becomes unchecked, otherwise
        // checked, and the flag is then flipped, so runs starting from false show checked,
        // unchecked, checked.
        if (view.blinking) {
            view.gpsIcon.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24);
        } else {
            view.gpsIcon.setImageResource(R.drawable.ic_round_radio_button_checked_24);
        }

        view.blinking = !view.blinking;
    }
}
