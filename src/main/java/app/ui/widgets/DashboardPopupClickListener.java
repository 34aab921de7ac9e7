/*
 * Opens a popup menu for a dashboard slot, listing the metrics that slot can show. The menu
 * anchors to the slot's child tagged "value", shows optional icons, and routes the pick to a menu
 * listener built with the same dashboard and slot. Metrics already placed in any of the three stat
 * slots are disabled before it shows.
 */
package app.ui.widgets;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.views.DashboardView;

import app.util.CommonUtils;
import app.settings.listeners.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardPopupClickListener implements View.OnClickListener {
    public final DashboardView dashboard;
    public final View view;

    public DashboardPopupClickListener(DashboardView dashboard, View view) {
        this.dashboard = dashboard;
        this.view = view;
    }

    @Override
    public final void onClick(View it) {
        DashboardView dashboardView = dashboard;
        View slotView = view;

        Intrinsics.checkNotNullParameter(dashboardView, "this$0");
        Intrinsics.checkNotNullParameter(slotView, "$view");
        // A disabled dashboard ignores the click and no menu is created.
        if (dashboardView.isEnabled()) {
            PopupMenu popupMenu = new PopupMenu(dashboardView.getContext(), slotView.findViewWithTag("value"));
            popupMenu.inflate(R.menu.dashboard_item);
            CommonUtils.INSTANCE.showOptionalMenuIcons(popupMenu.getMenu());
            PopupMenu popup = popupMenu;
            popup.setOnMenuItemClickListener(new DashboardMenuClickListener(dashboardView, slotView));
            Menu items = popup.getMenu();
            Intrinsics.checkNotNullExpressionValue(items, "this.menu");
            int size = items.size();
            int index = 0;

            // Metrics already shown in one of the slots cannot be picked again
            while (index < size) {
                int position = index++;
                MenuItem menuItem = items.getItem(position);
                Intrinsics.checkExpressionValueIsNotNull(menuItem, "getItem(index)");
                // The three current stats are reread from preferences for every item, and an item
                // whose metric key matches any of them is disabled, including the slot's own
                // current metric, so it cannot be picked again.
                if (java.util.Arrays.asList(new String[]{AppPrefs.getLeftTopStat(), AppPrefs.getLeftBottomStat(), AppPrefs.getRightTopStat()}).contains(dashboardView.keyForId(menuItem.getItemId()))) {
                    menuItem.setEnabled(false);
                }
            }

            popup.show();
        }

    }
}
