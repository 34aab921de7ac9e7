/*
 * Pushes freshly loaded analysis data into three chart views on the activity: the weekly goal into
 * goalView, per-day month distances into calendarView and year records into yearView.
 * DataLoadRunnable builds it after loading and hands it to View.post, so the setters run on the UI
 * thread.
 */
package app.achievement.query;

import com.sellara.runningdiary.model.GoalVm;
import com.sellara.runningdiary.ui.analysis.AnalysisActivity;
import com.sellara.runningdiary.ui.views.MonthView;
import com.sellara.runningdiary.ui.views.NextGoalView;
import com.sellara.runningdiary.ui.views.YearView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * 根据给定的参数更新图表
 */
public final class ChartUpdateRunnable implements Runnable {
    public final AnalysisActivity activity;
    public final GoalVm goal;
    /**
     * Maps day of month to that day's summed distance as a float; days without records have no key
     * at all.
     */
    public final HashMap monthData;
    /**
     * Holds one DayMonthVm per type-0 record of the current year.
     */
    public final List yearData;


    public ChartUpdateRunnable(AnalysisActivity activity, GoalVm g, HashMap m, List y) {
        this.activity = activity;
        this.goal = g;
        this.monthData = m;
        this.yearData = y;
    }

    @Override
    public void run() {
        AnalysisActivity activity = this.activity;
        GoalVm g = this.goal;
        HashMap m = this.monthData;
        List y = this.yearData;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(g, "$goal");
        Intrinsics.checkNotNullParameter(m, "$monthData");
        Intrinsics.checkNotNullParameter(y, "$yearData");

        // Views are filled in the order goal, month, year. If a later view field is still null,
        // the earlier ones are already set when the UninitializedPropertyAccessException naming it
        // is thrown.
        NextGoalView nextGoalView = activity.goalView;
        if (nextGoalView != null) {
            nextGoalView.setGoal(g);
            MonthView monthView = activity.calendarView;
            if (monthView != null) {
                monthView.setData(m);
                YearView yearView = activity.yearView;
                if (yearView != null) {
                    yearView.setData(y);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("yearView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("monthView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("goalView");
        throw null;
    }
}
