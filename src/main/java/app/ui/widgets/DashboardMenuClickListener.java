/*
 * Handles a pick from a dashboard slot's popup menu by saving the chosen metric and refreshing the
 * display. The slot view passed in decides which preference key is written, and the menu item
 * decides which metric key is stored there. After saving, it updates that metric's views with its
 * label and rebinds the latest sample so values show at once.
 */
package app.ui.widgets;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.views.DashboardView;

import app.model.data.LocationSample;
import app.settings.listeners.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final DashboardView dashboard;
    public final View view;

    public DashboardMenuClickListener(DashboardView dashboard, View view) {
        this.dashboard = dashboard;
        this.view = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        DashboardView dashboardView = this.dashboard;
        View slotView = this.view;

        Intrinsics.checkNotNullParameter(dashboardView, "this$0");
        Intrinsics.checkNotNullParameter(slotView, "$view");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        // Preference key of the slot that was clicked
        String name;
        // Both the container ID and the text ID of a slot map to the same key, and any other ID
        // falls back to "r1".
        switch (slotView.getId()) {
            case R.id.containerL2:
            case R.id.txtL2:
                name = "l2";
                break;
            case R.id.container_l1:
            case R.id.txtL1:
                name = "l1";
                break;
            default:
                name = "r1";
        }
        String key = name;
        // The local is reused: from here it holds the metric key for the clicked menu item, not
        // the slot key.
        name = dashboardView.keyForId(it.getItemId());
        // apply writes the preference asynchronously, so code that reads it later in this same
        // call may not see it on disk yet.
        AppPrefs.getPreferences().edit().putString(key, name).apply();
        DashboardView.MetricViews views = dashboardView.viewsFor(name);
        // viewsFor may return null, in which case label texts are skipped but the sample is still
        // rebound below.
        if (views != null) {
            DashboardView.MetricLabel label = dashboardView.labelFor(name);
            DashboardView.MetricViews target = views;
            target.text.setText(label.value);
            target.unitName.setText(label.unitName);
            target.unit.setText(label.unit);
        }

        LocationSample sample = dashboardView.summary;
        if (sample != null) {
            dashboardView.bindSummary(sample);
        }

        // Returning true marks the menu click as handled.
        return true;
    }
}
