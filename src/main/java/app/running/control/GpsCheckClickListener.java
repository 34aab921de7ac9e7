/*
 * Click handler that toggles the run between paused and running through the activity's running
 * service, but only while the service is neither stopping nor destroyed. A running session is
 * paused with StopReason.User. A paused one resumes only if the GPS location provider is enabled.
 * Otherwise a tooltip with the require_gps_enabled text is shown on the GPS view and the run stays
 * paused.
 */
package app.running.control;

import android.location.LocationManager;
import android.view.View;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.running.RunningActivity;
import com.sellara.runningdiary.ui.views.GpsView;

import app.track.Tooltip;

import kotlin.jvm.internal.Intrinsics;

public final class GpsCheckClickListener implements View.OnClickListener {
    public final RunningActivity activity;

    @Override
    public final void onClick(View view) {
        RunningActivity activity = this.activity;
        int DEFAULT_STATE = RunningActivity.DEFAULT_STATE;
        Intrinsics.checkParameterIsNotNull(activity, "this$0");
        if (!activity.getRunningService().isStopping() && !activity.getRunningService().isDestroyed()) {
            if (activity.getRunningService().isPaused()) {
                if (!activity.getRunningService().isStopping() && !activity.getRunningService().isDestroyed() && activity.getRunningService().isPaused()) {
                    LocationManager locationManager = activity.locationManager;
                    if (locationManager != null) {
                        // "gps" is LocationManager.GPS_PROVIDER. It is checked on every click, so
                        // enabling GPS and tapping again resumes the run.
                        if (!locationManager.isProviderEnabled("gps")) {
                            GpsView gpsView = activity.gpsView;
                            if (gpsView != null) {
                                Tooltip tooltip = new Tooltip(activity, gpsView, R.string.require_gps_enabled, 1);
                                tooltip.reposition();
                                // The tooltip is positioned against gpsView before hideDelayed
                                // schedules its removal.
                                Tooltip.hideDelayed(tooltip);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gps");
                                throw null;
                            }
                        } else {
                            activity.getRunningService().resume();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                        throw null;
                    }
                }
            } else {
                // Reached only when the service is live and not paused.
                activity.getRunningService().pause(StopReason.User);
            }
        }

    }

    public GpsCheckClickListener(RunningActivity activity) {
        this.activity = activity;
    }
}
