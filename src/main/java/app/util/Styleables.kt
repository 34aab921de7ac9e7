/*
 * Gathers the generated styleable arrays into one object whose @JvmField makes each a static
 * field, so Java views read Styleables.WeekBarView directly rather than via INSTANCE and a getter.
 */
package app.util

import com.sellara.runningdiary.R

/** The attribute arrays the custom views read; res/values/attrs.xml declares them. */
object Styleables {
    /**
     * Each field refers to the same array as R.styleable, not a copy; the attribute indexes into a
     * TypedArray still come from the generated R.styleable constants.
     */
    @JvmField val LineChartCardView: IntArray = R.styleable.LineChartCardView
    @JvmField val WeekBarView: IntArray = R.styleable.WeekBarView
    @JvmField val WeekPointView: IntArray = R.styleable.WeekPointView
    @JvmField val DoubleTextView: IntArray = R.styleable.DoubleTextView
    @JvmField val ThumbnailTrackView: IntArray = R.styleable.ThumbnailTrackView
    @JvmField val FixedTrackView: IntArray = R.styleable.FixedTrackView
    @JvmField val DistanceTimeView: IntArray = R.styleable.DistanceTimeView
    @JvmField val MonthView: IntArray = R.styleable.MonthView
    @JvmField val YearView: IntArray = R.styleable.YearView
    @JvmField val NextGoalView: IntArray = R.styleable.NextGoalView
    @JvmField val RealtimeSpeedView: IntArray = R.styleable.RealtimeSpeedView
    @JvmField val GoalView: IntArray = R.styleable.GoalView
    @JvmField val FakeCardView: IntArray = R.styleable.FakeCardView
    @JvmField val FakeCardConstraintLayout: IntArray = R.styleable.FakeCardConstraintLayout
    @JvmField val ThisTimeGoalView: IntArray = R.styleable.ThisTimeGoalView
    @JvmField val SummaryGoalView: IntArray = R.styleable.SummaryGoalView
    @JvmField val StopRingView: IntArray = R.styleable.StopRingView
    /**
     * A view reading its attributes through this object needs a field here set to its own
     * R.styleable array.
     */
    @JvmField val RingView: IntArray = R.styleable.RingView
}
