/*
 * Fills the detail screen of one run from the activity's record and track and from chart data
 * prepared before this task runs. It writes the goal and summary figures first, then returns if
 * the activity has no track. With a track it loads the speed, altitude, steps and deviation line
 * charts, the distance-time view and the pace pie chart, then calls onNothingSelected. Every view
 * is read from an activity field that must be set before run; an unset one makes the Kotlin
 * runtime throw UninitializedPropertyAccessException. The pie step also appends to the activity's
 * paceRanges and sets its baseDistance.
 */
package app.detail.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.GoalVm;
import com.sellara.runningdiary.model.PTrack;
import com.sellara.runningdiary.ui.information.DetailActivity;
import com.sellara.runningdiary.ui.views.DistanceTimeView;
import com.sellara.runningdiary.ui.views.DoubleTextView;
import com.sellara.runningdiary.ui.views.FixedTrackView;
import com.sellara.runningdiary.ui.views.LineChartCardView1;
import com.sellara.runningdiary.ui.views.LineChartCardView3;
import com.sellara.runningdiary.ui.views.NextGoalView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import app.util.CommonUtils;
import app.ui.widgets.ChartCardView;

import kotlin.math.MathKt;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * Refresh the detail information.
 */
public final class RefreshDetailTask implements Runnable {

    /**
     * Activity whose fields supply every view, the record and the track during run.
     */
    public final DetailActivity activity;
    /**
     * Goal handed to the next-goal view; checked non-null on every run, unlike the chart values
     * below.
     */
    public final GoalVm goal;
    /**
     * The limit line and line data fields are used only when the activity has a track and are
     * attached as given: speed and altitude limit lines go on the chart's left axis, the deviation
     * limit line on the x-axis.
     */
    public final LimitLine speedLimitLine;
    public final LineData speedLineData;
    public final LimitLine altitudeLimitLine;
    public final LineData altitudeLineData;
    /**
     * The steps data comes without a limit line; it is set on the steps chart with its x-axis
     * labels switched on.
     */
    public final LineData stepsData;
    public final LimitLine stdDevLimitLine;
    public final LineData stdDevLineData;

    /**
     * Only stores the prepared values; no view is touched until run, which changes views and so
     * belongs on the thread that owns them.
     */
    public RefreshDetailTask(DetailActivity activity, GoalVm goal, LimitLine speedLimitLine, LineData speedLineData, LimitLine altitudeLimitLine, LineData altitudeLineData, LineData stepsData, LimitLine stdDevLimitLine, LineData stdDevLineData) {
        this.activity = activity;
        this.goal = goal;
        this.speedLimitLine = speedLimitLine;
        this.speedLineData = speedLineData;
        this.altitudeLimitLine = altitudeLimitLine;
        this.altitudeLineData = altitudeLineData;
        this.stepsData = stepsData;
        this.stdDevLimitLine = stdDevLimitLine;
        this.stdDevLineData = stdDevLineData;
    }

    @Override
    public final void run() {
        DetailActivity this$0 = this.activity;
        GoalVm goal = this.goal;
        LimitLine speedLimitLine = this.speedLimitLine;
        LineData speedLineData = this.speedLineData;
        LimitLine altitudeLimitLine = this.altitudeLimitLine;
        LineData altitudeLineData = this.altitudeLineData;
        LineData stepsData = this.stepsData;
        LimitLine stdDevLimitLine = this.stdDevLimitLine;
        LineData stdDevDataSet = this.stdDevLineData;
        // Only the activity and goal are checked on every run; the chart arguments are checked
        // only inside the track block, so they may be null when there is no track, where they are
        // never used.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(goal, "$goal");
        // The chart data comes only with a track.
        if (this$0.track != null) {
        Intrinsics.checkNotNullParameter(speedLimitLine, "$speedLimitLine");
        Intrinsics.checkNotNullParameter(speedLineData, "$speedLineData");
        Intrinsics.checkNotNullParameter(altitudeLimitLine, "$altitudeLimitLine");
        Intrinsics.checkNotNullParameter(altitudeLineData, "$altitudeLineData");
        Intrinsics.checkNotNullParameter(stepsData, "$stepsData");
        Intrinsics.checkNotNullParameter(stdDevLimitLine, "$stdDevLimitLine");
        Intrinsics.checkNotNullParameter(stdDevDataSet, "$stdDevDataSet");
        }
        // Each view field is copied to a local and checked; the lateinit check throws with the
        // string given, which is not the Java field name, and the throw null after it is never
        // reached.
        NextGoalView nextGoalView = this$0.nextGoalView;
        if (nextGoalView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewGoal");
            throw null;
        }
        nextGoalView.setGoal(goal);
        DoubleTextView doubleTextView = this$0.distanceTextView;
        if (doubleTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtDistance");
            throw null;
        }
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        Record record = this$0.record;
        if (record == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Record distance is divided by 1000 before formatting; the pace line below divides by the
        // same 1000.
        doubleTextView.setPrimaryText(commonUtils.formatDecimal(record.getDistance() / 1000));
        // The view is read again and asked to lay out anew because the new text can change its
        // size.
        DoubleTextView doubleTextView2 = this$0.distanceTextView;
        if (doubleTextView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtDistance");
            throw null;
        }
        ((View) doubleTextView2).requestLayout();
        TextView textView = this$0.elapseTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtTimeTaken");
            throw null;
        }
        Record record2 = this$0.record;
        if (record2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        textView.setText(commonUtils.formatDuration(record2.getTimeTaken()));
        TextView textView2 = this$0.paceTextView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tatAveragePace");
            throw null;
        }
        Record record3 = this$0.record;
        if (record3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        float timeTaken = record3.getTimeTaken();
        Record record4 = this$0.record;
        if (record4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Pace is time taken over distance divided by 1000, cast to int: timeTaken 1500 and
        // distance 5000 give 1500 / 5.0 = 300, which formatPace receives. A distance of 0 makes
        // the float division infinite, and the cast turns that into Integer.MAX_VALUE.
        textView2.setText(commonUtils.formatPace((int) (timeTaken / (((float) record4.getDistance()) / 1000.0f))));
        TextView textView3 = this$0.calorieTextView;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtCalorie");
            throw null;
        }
        Record record5 = this$0.record;
        if (record5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Calories are divided by 1000 as a float before formatNumber, so a stored 350000 is
        // passed as 350.0.
        textView3.setText(commonUtils.formatNumber(record5.getCalorie() / 1000.0f));
        TextView textView4 = this$0.startTimeTextView;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtStartTime");
            throw null;
        }
        Record record6 = this$0.record;
        if (record6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        textView4.setText(commonUtils.formatDateTime(record6.getStartTime()));
        FixedTrackView fixedTrackView = this$0.trackView;
        if (fixedTrackView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("trackView");
            throw null;
        }
        // The track view gets the activity's segments before the no-track return, so it is set on
        // every run.
        fixedTrackView.setTrack(this$0.getSegments());
        // Without a track ClearExtraViewsTask removed the charts: only the figures show.
        if (this$0.track == null) {
            return;
        }
        // From here the track is non-null for this run. The speed and altitude cards follow the
        // same order: add the limit line, set the data, invalidate so the chart redraws, then show
        // the average as the middle text.
        ChartCardView chartCardView = this$0.speedChartCard;
        if (chartCardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
            throw null;
        }
        chartCardView.getChart().getAxisLeft().addLimitLine(speedLimitLine);
        ChartCardView chartCardView2 = this$0.speedChartCard;
        if (chartCardView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
            throw null;
        }
        chartCardView2.getChart().setData(speedLineData);
        ChartCardView chartCardView3 = this$0.speedChartCard;
        if (chartCardView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
            throw null;
        }
        chartCardView3.getChart().invalidate();
        LineChartCardView1 lineChartCardView1 = this$0.speedChartCard;
        if (lineChartCardView1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
            throw null;
        }
        Record record7 = this$0.record;
        if (record7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Average speed is shown in km/h
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(record7.getAverageSpeed() * 3.6f)}, 1));
        // String.format without a Locale uses the default locale, so the separator may be a comma;
        // an average speed of 3.5 becomes 12.6 after the factor and is shown as "12.60".
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(this, *args)");
        lineChartCardView1.showMiddleText(format, R.string.average_speed_km_h);
        ChartCardView chartCardView4 = this$0.altitudeChartCard;
        if (chartCardView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
            throw null;
        }
        chartCardView4.getChart().getAxisLeft().addLimitLine(altitudeLimitLine);
        ChartCardView chartCardView5 = this$0.altitudeChartCard;
        if (chartCardView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
            throw null;
        }
        chartCardView5.getChart().setData(altitudeLineData);
        ChartCardView chartCardView6 = this$0.altitudeChartCard;
        if (chartCardView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
            throw null;
        }
        chartCardView6.getChart().invalidate();
        LineChartCardView1 lineChartCardView12 = this$0.altitudeChartCard;
        if (lineChartCardView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
            throw null;
        }
        Record record8 = this$0.record;
        if (record8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Average altitude is shown as stored, rounded to two decimals, with no unit conversion.
        String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{record8.getAverageAltitude()}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(this, *args)");
        lineChartCardView12.showMiddleText(format2, R.string.average_altitude);
        ChartCardView chartCardView7 = this$0.stepsChartCard;
        if (chartCardView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        chartCardView7.getChart().setData(stepsData);
        ChartCardView chartCardView8 = this$0.stepsChartCard;
        if (chartCardView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        // The steps card gets no limit line; its x labels are switched on, and it gets its own
        // click listener below.
        chartCardView8.getChart().getXAxis().setDrawLabels(true);
        // clickState is a fresh mutable boolean, false when created, handed to StepToggleListener
        // with the activity; each run replaces the card's listener and so starts again from false.
        kotlin.jvm.internal.Ref.BooleanRef clickState = new kotlin.jvm.internal.Ref.BooleanRef();
        ChartCardView chartCardView9 = this$0.stepsChartCard;
        if (chartCardView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        chartCardView9.setOnClickListener(new StepToggleListener(clickState, this$0));
        ChartCardView chartCardView10 = this$0.stepsChartCard;
        if (chartCardView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        chartCardView10.getChart().invalidate();
        LineChartCardView3 lineChartCardView3 = this$0.stepsChartCard;
        if (lineChartCardView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        Record record9 = this$0.record;
        if (record9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        String valueOf = String.valueOf(record9.getStepCount());
        String string = this$0.getString(R.string.steps);
        Intrinsics.checkNotNullParameter(valueOf, "text");
        lineChartCardView3.getTxtLeft().setText(valueOf);
        // Each of the three step figures sets a value and its caption; a null or blank caption
        // string hides the caption with GONE instead of showing empty text.
        if (string == null || StringsKt.isBlank(string)) {
            lineChartCardView3.getTxtLeftDesc().setVisibility(View.GONE);
        } else {
            lineChartCardView3.getTxtLeftDesc().setVisibility(View.VISIBLE);
            lineChartCardView3.getTxtLeftDesc().setText(string);
        }
        LineChartCardView3 lineChartCardView32 = this$0.stepsChartCard;
        if (lineChartCardView32 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        Record record10 = this$0.record;
        if (record10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Step frequency is rounded to the nearest int with roundToInt, so 172.5 becomes 173 and
        // 172.4 becomes 172.
        String valueOf2 = String.valueOf(MathKt.roundToInt(record10.getStepFrequency()));
        String string2 = this$0.getString(R.string.fsm);
        Intrinsics.checkNotNullParameter(valueOf2, "text");
        lineChartCardView32.getTxtMiddle().setText(valueOf2);
        if (string2 == null || StringsKt.isBlank(string2)) {
            lineChartCardView32.getTxtMiddleDesc().setVisibility(View.GONE);
        } else {
            lineChartCardView32.getTxtMiddleDesc().setVisibility(View.VISIBLE);
            lineChartCardView32.getTxtMiddleDesc().setText(string2);
        }
        LineChartCardView3 lineChartCardView33 = this$0.stepsChartCard;
        if (lineChartCardView33 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
            throw null;
        }
        Record record11 = this$0.record;
        if (record11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        // Step length goes through formatDecimal unconverted, unlike distance, which is divided by
        // 1000 first.
        String formatKilometers = CommonUtils.INSTANCE.formatDecimal(record11.getStepLength());
        String string3 = this$0.getString(R.string.ascm);
        Intrinsics.checkNotNullParameter(formatKilometers, "text");
        lineChartCardView33.getTxtRight().setText(formatKilometers);
        if (string3 == null || StringsKt.isBlank(string3)) {
            lineChartCardView33.getTxtRightDesc().setVisibility(View.GONE);
        } else {
            lineChartCardView33.getTxtRightDesc().setVisibility(View.VISIBLE);
            lineChartCardView33.getTxtRightDesc().setText(string3);
        }
        ChartCardView chartCardView11 = this$0.stdDevChartCard;
        if (chartCardView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        // The deviation limit line is added to the x-axis, while speed and altitude add theirs to
        // the left axis.
        chartCardView11.getChart().getXAxis().addLimitLine(stdDevLimitLine);
        ChartCardView chartCardView12 = this$0.stdDevChartCard;
        if (chartCardView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        chartCardView12.getChart().setData(stdDevDataSet);
        ChartCardView chartCardView13 = this$0.stdDevChartCard;
        if (chartCardView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        chartCardView13.getChart().invalidate();
        LineChartCardView1 lineChartCardView13 = this$0.stdDevChartCard;
        if (lineChartCardView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        Record record12 = this$0.record;
        if (record12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("record");
            throw null;
        }
        String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{record12.getStdDev()}, 1));
        Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(this, *args)");
        lineChartCardView13.showMiddleText(format3, R.string.std_dev_desc);
        ChartCardView chartCardView14 = this$0.stdDevChartCard;
        if (chartCardView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
            throw null;
        }
        // Clicking the deviation card goes to a ChartToggleListener holding the activity; the
        // card's earlier listener is replaced.
        chartCardView14.setOnClickListener(new ChartToggleListener(this$0));
        PTrack.Track track = this$0.track;
        Intrinsics.checkNotNull(track);
        // Distance-time entries are appended with add to the list returned by getData; nothing
        // here clears that list first.
        Iterator it = track.getChart().getDistanceAndTimesList().iterator();
        while (it.hasNext()) {
            PTrack.DistanceAndTime distanceAndTime = (PTrack.DistanceAndTime) it.next();
            DistanceTimeView distanceTimeView = this$0.distanceTimeView;
            if (distanceTimeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceTime");
                throw null;
            }
            distanceTimeView.getData().add(distanceAndTime);
        }
        // After the list changes, requestLayout and invalidate make the view measure and draw
        // again.
        DistanceTimeView distanceTimeView2 = this$0.distanceTimeView;
        if (distanceTimeView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("distanceTime");
            throw null;
        }
        ((View) distanceTimeView2).requestLayout();
        DistanceTimeView distanceTimeView3 = this$0.distanceTimeView;
        if (distanceTimeView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("distanceTime");
            throw null;
        }
        distanceTimeView3.invalidate();
        PTrack.Track track2 = this$0.track;
        Intrinsics.checkNotNull(track2);
        // With no pace distribution counts the whole pace card is hidden; otherwise the pie is
        // filled, and an empty map still gets an empty PieData so the chart has data set.
        if (track2.getChart().getPaceDistributionsCount() != 0) {
            PieChart pieChart = this$0.pacePieChart;
            if (pieChart == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chartPace");
                throw null;
            }
            // Percent mode makes the pie label each slice with its share of the total instead of
            // the raw count.
            pieChart.setUsePercentValues(true);
            PieChart chart = this$0.pacePieChart;
            if (chart == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chartPace");
                throw null;
            }
            PTrack.Track track3 = this$0.track;
            Intrinsics.checkNotNull(track3);
            Map paceDistributionsMap = track3.getChart().getPaceDistributionsMap();
            Intrinsics.checkNotNullExpressionValue(paceDistributionsMap, "track!!.chart.paceDistributionsMap");
            PieData pieData;
            if (paceDistributionsMap.isEmpty()) {
                pieData = new PieData();
            } else {
                // Sorted by pace
                TreeMap map = new TreeMap<>(paceDistributionsMap);
                // 20 is only the initial capacity; the list grows past it when there are more
                // paces.
                ArrayList<PieEntry> entries = new ArrayList<>(20);
                Iterable counts = map.values();
                Intrinsics.checkNotNullExpressionValue(counts, "map.values");
                Intrinsics.checkNotNullParameter(counts, "$this$sum");
                // total is the sum of all counts; counts 3, 5 and 2 give 10, used as the divisor
                // for each share below.
                int total = 0;
                for (Number number : (Iterable<Number>) counts) {
                    total += number.intValue();
                }
                float totalFloat = total * 1.0f;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    float entryValue = ((Number) entry.getValue()).intValue();
                    String label = "" + ((Number) entry.getKey()).intValue();
                    // A slice's value is the raw count and its label the pace key as text: pace
                    // 300 with count 5 becomes entry (5, "300"). Entries keep the ascending pace
                    // order of the TreeMap.
                    PieEntry pieEntry = new PieEntry(entryValue, label);
                    ArrayList<PieEntryHolder> paceItems = this$0.paceRanges;
                    Object key = entry.getKey();
                    Intrinsics.checkNotNullExpressionValue(key, "i.key");
                    int pace = ((Number) key).intValue();
                    Object value = entry.getValue();
                    Intrinsics.checkNotNullExpressionValue(value, "i.value");
                    int count = ((Number) value).intValue();
                    // percent is this count's share of the total times 100: 5 of 10 gives 50.0. It
                    // is kept in the holder apart from the chart's own percent mode.
                    float percent = ((Number) entry.getValue()).floatValue() / totalFloat * 100;
                    // Holders are appended to the activity's paceRanges; nothing in this method
                    // clears it first, so the maximum below covers every holder present.
                    paceItems.add(new PieEntryHolder(pace, count, percent, pieEntry));
                    entries.add(pieEntry);
                }
                Iterator<PieEntryHolder> iterator = this$0.paceRanges.iterator();
                // The map is non-empty here, so at least one holder was just added and this
                // exception branch is not taken in that path.
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                // Linear scan for the largest pace: holders with paces 300, 420 and 360 give 420,
                // which becomes baseDistance and is passed to DistanceLabelFormatter.
                int maxPace = iterator.next().getPace();
                while (iterator.hasNext()) {
                    int nextPace = iterator.next().getPace();
                    if (maxPace < nextPace) {
                        maxPace = nextPace;
                    }
                }
                this$0.baseDistance = maxPace;
                PieDataSet pieDataSet = new PieDataSet(entries, "m/km");
                // Slice space sets the gap between slices and the selection shift sets how far a
                // tapped slice moves out.
                pieDataSet.setSliceSpace(2.0f);
                pieDataSet.setSelectionShift(5.0f);
                pieDataSet.setDrawValues(true);
                int i = this$0.baseDistance;
                pieDataSet.setValueFormatter(new DistanceLabelFormatter(i));
                pieDataSet.setValueTextSize(13.0f);
                int[] chartColors = DetailActivity.chartColors;
                Intrinsics.checkNotNullParameter(chartColors, "$this$toList");
                // chartColors becomes a List of Integer: an empty array gives an empty list, one
                // color a one-element list, and more a copied ArrayList in the same order; the pie
                // reuses colors in turn when slices outnumber them.
                int length = chartColors.length;
                List colors;
                if (length != 0) {
                    if (length != 1) {
                        Intrinsics.checkNotNullParameter(chartColors, "$this$toMutableList");
                        ArrayList colorList = new ArrayList<>(chartColors.length);
                        colors = colorList;
                        for (int index = 0; index < chartColors.length; index++) {
                            colorList.add(Integer.valueOf(chartColors[index]));
                        }
                    } else {
                        colors = kotlin.collections.CollectionsKt.listOf(chartColors[0]);
                    }
                } else {
                    colors = EmptyList.INSTANCE;
                }
                pieDataSet.setColors(colors);
                pieDataSet.setValueTextColor(this$0.getResources().getColor(R.color.white));
                pieData = new PieData(pieDataSet);
            }
            // chart is the same pacePieChart read above; both branches reach this point, so the
            // pie always gets data when the card stays visible.
            chart.setData(pieData);
            PieChart pieChart2 = this$0.pacePieChart;
            if (pieChart2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chartPace");
                throw null;
            }
            ((ViewGroup) pieChart2).invalidate();
        } else {
            ViewGroup viewGroup = this$0.paceCard;
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardPace");
                throw null;
            }
            // 8 is View.GONE, so the card also gives up its layout space.
            viewGroup.setVisibility(8);
        }
        PTrack.Track track4 = this$0.track;
        Intrinsics.checkNotNull(track4);
        track4.getChart().getStepsCount();
        // Called at the end of the track branch only; the early return skips it when the track is
        // null.
        this$0.onNothingSelected();
    }
}
