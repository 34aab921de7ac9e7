/*
 * A click listener for the detail screen's standard deviation chart. Each click flips whether that
 * chart's first data set draws its value labels, then redraws the chart so the change shows at
 * once.
 */
package app.detail.action;

import android.view.View;

import com.sellara.runningdiary.ui.information.DetailActivity;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.ui.widgets.ChartCardView;

public final class ChartToggleListener implements View.OnClickListener {
    public ChartToggleListener(DetailActivity activity) {
        this.activity = activity;
    }

    public final DetailActivity activity;

    // Toggles the value labels of the standard deviation chart
    @Override
    public final void onClick(View it) {
        DetailActivity activity = this.activity;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
        ChartCardView card = activity.stdDevChartCard;
        if (card == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        // Only data set 0 is affected. The chart must already hold LineData with at least one data
        // set before the first click.
        IDataSet dataSet = (ILineDataSet) ((LineData) card.getChart().getData()).getDataSets().get(0);
        card = activity.stdDevChartCard;
        if (card == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        // Reads the current flag from the same data set and writes its inverse, so repeated clicks
        // switch the labels on and off.
        dataSet.setDrawValues(
                !((ILineDataSet) ((LineData) card.getChart().getData()).getDataSets().get(0)).isDrawValuesEnabled());
        card = activity.stdDevChartCard;
        if (card == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        // Without invalidate the new flag would only show on the next redraw.
        card.getChart().invalidate();
    }
}
