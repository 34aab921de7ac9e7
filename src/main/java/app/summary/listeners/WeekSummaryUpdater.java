/*
 * Fills the weekly summary screen from a finished week's data when run as a Runnable. The
 * constructor only stores the activity, the bar data, the goal and a holder for the previous
 * week's summary, and run does all the work. It first feeds the bar chart and goal text, then the
 * goal progress view and the done badge, then either hides the compare block or fills three
 * compare views. Every view and the activity's summary are read from the activity at run time, and
 * any that is still null makes run throw before later views are touched.
 */
package app.summary.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.Goal;
import com.sellara.runningdiary.model.WeekSummary;
import com.sellara.runningdiary.ui.summary.WeekSummaryActivity;
import com.sellara.runningdiary.ui.views.CompareView;
import com.sellara.runningdiary.ui.views.SummaryGoalView;
import com.sellara.runningdiary.ui.views.WeekBarView;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

/**
 * Carries its inputs in public final fields, so run reads exactly what was passed to the
 * constructor and keeps no state between runs.
 */
public final class WeekSummaryUpdater implements Runnable {
    public final WeekSummaryActivity activity;
    public final ArrayList result;
    public final Goal goal;
    /**
     * A Ref.ObjectRef holder rather than a plain summary, so run sees whatever element holds when
     * it runs, not what it held at construction; a null element means there is no previous week to
     * compare with.
     */
    public final Ref.ObjectRef<WeekSummary> preSummary;

    public WeekSummaryUpdater(WeekSummaryActivity activity,
                               ArrayList r,
                               Goal goal,
                               Ref.ObjectRef<WeekSummary> preSummary) {
        this.activity = activity;
        result = r;
        this.goal = goal;
        this.preSummary = preSummary;
    }

    @Override
    public final void run() {
        // Copies into locals and null-checks every captured value, so a null argument fails here
        // with the Kotlin parameter check before any view changes.
        final WeekSummaryActivity it = this.activity;
        ArrayList r = this.result;

        Goal goal = this.goal;
        Ref.ObjectRef preSummary = this.preSummary;

        Intrinsics.checkNotNullParameter(it, "this$0");
        Intrinsics.checkNotNullParameter(r, "$result");
        Intrinsics.checkNotNullParameter(goal, "$goal");
        Intrinsics.checkNotNullParameter(preSummary, "$preSummary");
        // Each activity property is read and checked separately; a null one throws
        // UninitializedPropertyAccessException naming that property, and views already updated
        // keep their new values.
        WeekBarView weekBar = it.weekBar;
        if (weekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("weekBar");
        }

        weekBar.setData(r);
        TextView txtGoal = it.goalText;
        if (txtGoal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtGoal");
        }

        txtGoal.setText(goal.toString());
        SummaryGoalView goalView = it.summaryGoalView;
        if (goalView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summaryGoalView");
        }

        SummaryGoalView v = goalView;
        WeekSummary weekSummary = it.summary;
        if (weekSummary == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summary");
        }

        // Summary distance is divided by 1000 to match the goal's kilometre value, so 12,500
        // becomes 12.5 against a goal of 10.
        v.setDistance(weekSummary.getDistance() / 1000.0F);
        v.setDistanceTotal((float) goal.getDistanceKm());
        weekSummary = it.summary;
        if (weekSummary == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summary");
        }

        v.setDays(weekSummary.getDays());
        v.setDaysTotal(goal.getDays());
        weekSummary = it.summary;
        String text;
        if (weekSummary == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summary");
        }

        // Picks one of three phrases by comparing done against goal distance. With 12.5 done and
        // 10 as goal, the last branch runs and the text gets 12.5 and 2.5.
        float finished = weekSummary.getDistance() / (float) 1000;
        float total = (float) goal.getDistanceKm();
        if ((double) finished < (double) total) {
            text = it.getString(R.string.goal_distance_diff_1, new Object[]{CommonUtils.INSTANCE.formatDecimal(finished), CommonUtils.INSTANCE.formatDecimal(total - finished)});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_distance_diff_1, finished.d3n0(), (total - finished).d3n0())");
        } else if (finished == total) {
            text = it.getString(R.string.goal_distance_diff_2, new Object[]{CommonUtils.INSTANCE.formatDecimal(finished)});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_distance_diff_2, finished.d3n0())");
        } else {
            text = it.getString(R.string.goal_distance_diff_3, new Object[]{CommonUtils.INSTANCE.formatDecimal(finished), CommonUtils.INSTANCE.formatDecimal(finished - total)});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_distance_diff_3, finished.d3n0(), (finished - total).d3n0())");
        }

        v.setDistanceText(text);
        WeekSummary current = it.summary;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summary");
        }

        // Same three-way choice for running days using whole numbers. For 3 days against a goal of
        // 4, the first branch passes 3 and 1.
        int ifinished = current.getDays();
        int itotal = goal.getDays();
        if (ifinished < itotal) {
            text = it.getString(R.string.goal_day_diff_1, new Object[]{ifinished, itotal - ifinished});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_day_diff_1, finished, (total - finished))");
        } else if (ifinished == itotal) {
            text = it.getString(R.string.goal_day_diff_2, new Object[]{ifinished});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_day_diff_2, finished)");
        } else {
            text = it.getString(R.string.goal_day_diff_3, new Object[]{ifinished, ifinished - itotal});
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.goal_day_diff_3, finished, (finished - total))");
        }

        v.setDaysText(text);
        // Redraws the goal view once after all four values and both texts are set.
        v.invalidate();
        weekSummary = it.summary;
        if (weekSummary == null) {
            Intrinsics.throwUninitializedPropertyAccessException("summary");
        }

        // The goal counts as reached when either the distance or the number of days is met
        boolean done = (double)(weekSummary.getDistance() / (float)1000) >= goal.getDistanceKm();
        // The labelled block sets done to true when distance is met, or when it is not but days
        // reach the goal, and leaves it false only when both fall short. For 8 km of 10 but 4 of 4
        // days, done is true.
        doneCheck: {
            if (!done) {
                current = it.summary;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("summary");
                }

                if (current.getDays() < goal.getDays()) {
                    done = false;
                    break doneCheck;
                }
            }

            done = true;
        }

        // Both the done text and image are switched together, to VISIBLE when the goal is met and
        // to GONE otherwise, so neither can stay visible from an earlier run.
        if (done) {
            TextView txtDone = it.doneText;
            if (txtDone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtDone");
            }

            txtDone.setVisibility(View.VISIBLE);
            ImageView imgDone = it.doneImage;
            if (imgDone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imgDone");
            }

            imgDone.setVisibility(View.VISIBLE);
        } else {
            TextView txtDone = it.doneText;
            if (txtDone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtDone");
            }

            txtDone.setVisibility(View.GONE);
            ImageView imgDone = it.doneImage;
            if (imgDone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imgDone");
            }

            imgDone.setVisibility(View.GONE);
        }

        // Without a previous week, the compare container is hidden and the three compare views are
        // left as they were.
        Object previousValue = preSummary.element;
        if (previousValue == null) {
            // findViewById may return null when the layout has no such view, so the visibility
            // call is guarded.
            View container = it.findViewById(R.id.containerCompare);
            if (container != null) {
                container.setVisibility(View.GONE);
            }

        } else {
            current = it.summary;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("summary");
            }

            // The element holder is untyped, so the value is cast back to a week summary before
            // its getters are used.
            WeekSummary previous = (WeekSummary) previousValue;
            // Treated as unchanged when the gap is at most 1 m or under 10 %
            boolean distanceSimilar = Math.abs(current.getDistance() - previous.getDistance()) <= 1.0F || (double)(Math.abs(current.getDistance() - previous.getDistance()) / previous.getDistance()) < 0.1;
            CompareView cv = it.distanceCompareView;
            if (cv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceCompareView");
            }

            CharSequence title;
            // Three titles: a same-as-before phrase, an increase phrase, or a decrease phrase.
            // With 10,500 now and 10,000 before, the 500 gap is over 1 but 500/10,000 = 0.05 is
            // under 0.1, so the first title is chosen.
            if (distanceSimilar) {
                title = it.getString(R.string.c_distance1);
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_distance1)\n                }");
            } else if (current.getDistance() > previous.getDistance()) {
                title = it.getString(R.string.c_distance2, new Object[]{CommonUtils.INSTANCE.formatDecimal((current.getDistance() - previous.getDistance()) / (float)1000)});
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_distance2, ((summary.distance - preSummary.distance) / 1000f).d3n0())\n//                    \"较上周增加 ${((summary.distance - preSummary.distance) / 1000f).d3n0()} 千米\"\n                }");
            } else {
                title = it.getString(R.string.c_distance3, new Object[]{CommonUtils.INSTANCE.formatDecimal((previous.getDistance() - current.getDistance()) / (float)1000)});
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_distance3, ((preSummary.distance - summary.distance) / 1000f).d3n0())\n//                    \"较上周减少 ${((preSummary.distance - summary.distance) / 1000f).d3n0()} 千米\"\n                }");
            }

            // Top bar and text are this week and bottom is the previous week; the bar values use
            // the raw distance while the texts show it divided by 1000 with the km string.
            cv.setTitleText((String)title);
            cv.setValueTop((float)current.getDistance());
            cv.setValueBottom((float)previous.getDistance());
            cv.setTextTop(CommonUtils.INSTANCE.formatDecimal((float)current.getDistance() / (float)1000) + it.getString(R.string.km));
            cv.setTextBottom(CommonUtils.INSTANCE.formatDecimal((float)previous.getDistance() / (float)1000) + it.getString(R.string.km));
            cv.invalidate();
            // Days count as similar when equal or when the gap is under 10 % of the previous
            // count. With 4 now and 3 before, 1/3 is about 0.33, so the increase title gets "1".
            boolean daysSimilar = current.getDays() == previous.getDays() || (double)(Math.abs((float)current.getDays() - (float)previous.getDays()) / (float)previous.getDays()) < 0.1;
            CompareView daysView = it.daysCompareView;
            if (daysView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daysCompareView");
            }

            // The same local view variable is reused for each compare view, so every block sets
            // title, both values, both texts and then invalidates before moving on.
            cv = daysView;
            if (daysSimilar) {
                title = it.getString(R.string.c_days1);
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_days1)\n\n                }");
            } else if (current.getDays() > previous.getDays()) {
                title = it.getString(R.string.c_days2, new Object[]{String.valueOf(current.getDays() - previous.getDays())});
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_days2, ((summary.days - preSummary.days)).toString())\n//                    context.getString(R.string.c_days2)\n//\n//                    \"跑步天数较上周增加 ${((summary.days - preSummary.days))} 天\"\n                }");
            } else {
                title = it.getString(R.string.c_days3, new Object[]{String.valueOf(previous.getDays() - current.getDays())});
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_days3, ((preSummary.days - summary.days)).toString())\n//                    \"跑步天数较上周减少 ${((preSummary.days - summary.days))} 天\"\n                }");
            }

            cv.setTitleText((String)title);
            cv.setValueTop((float)current.getDays());
            cv.setValueBottom((float)previous.getDays());
            cv.setTextTop(current.getDays() + it.getString(R.string.space_day));
            cv.setTextBottom(previous.getDays() + it.getString(R.string.space_day));
            cv.invalidate();
            // Time uses the same 10 % rule. With 3,600 now and 3,000 before, 600/3,000 = 0.2 is
            // not similar, and the increase title gets 600/60 = 10.
            boolean timeSimilar = current.getTimeTaken() == previous.getTimeTaken() || (double)(Math.abs((float)current.getTimeTaken() - (float)previous.getTimeTaken()) / (float)previous.getTimeTaken()) < 0.1;
            CompareView timeView = it.timeTakenCompareView;
            if (timeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeTakenCompareView");
            }

            cv = timeView;
            if (timeSimilar) {
                title = it.getString(R.string.c_time1);
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_time1)\n                }");
            } else if (current.getTimeTaken() > previous.getTimeTaken()) {
                title = it.getString(R.string.c_time2, new Object[]{CommonUtils.INSTANCE.formatDecimal((current.getTimeTaken() - previous.getTimeTaken()) / 60.0F)});
                Intrinsics.checkNotNullExpressionValue(title, "{\n//                    \"跑步总时长较上周增加 ${((summary.timeTaken - preSummary.timeTaken) / 60f).d3n0()} 分钟\"\n\n                    getString(R.string.c_time2, ((summary.timeTaken - preSummary.timeTaken) / 60f).d3n0())\n                    //   \"跑步总时长较上周增加 ${((summary.timeTaken - preSummary.timeTaken) / 60f).d3n0()} 分钟\"\n                }");
            } else {
                title = it.getString(R.string.c_time3, new Object[]{CommonUtils.INSTANCE.formatDecimal((previous.getTimeTaken() - current.getTimeTaken()) / 60.0F)});
                Intrinsics.checkNotNullExpressionValue(title, "{\n                    getString(R.string.c_time3, (((preSummary.timeTaken - summary.timeTaken) / 60f).d3n0()))\n\n//                    \"跑步总时长较上周减少 ${((preSummary.timeTaken - summary.timeTaken) / 60f).d3n0()} 分钟\"\n                }");
            }

            cv.setTitleText((String)title);
            cv.setValueTop((float)current.getTimeTaken());
            cv.setValueBottom((float)previous.getTimeTaken());
            // Time texts divide by 60 and add the minutes string, while the bar values stay
            // undivided, as with distance.
            cv.setTextTop(CommonUtils.INSTANCE.formatDecimal((float)current.getTimeTaken() / 60.0F) + it.getString(R.string.space_min));
            cv.setTextBottom(CommonUtils.INSTANCE.formatDecimal((float)previous.getTimeTaken() / 60.0F) + it.getString(R.string.space_min));
            cv.invalidate();
        }
    }
}
