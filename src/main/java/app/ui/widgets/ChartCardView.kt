/*
 * Serves as a base for card views that hold a titled line chart. It reads a title, a grid-line
 * flag and a main color from XML attributes, then styles a chart, its datasets and its limit lines
 * in that color. Subclasses call bindViews once the child views exist, then build data with
 * createDataSet and createLimitLine.
 */
package app.ui.widgets

import android.content.Context
import android.graphics.DashPathEffect
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import app.util.Styleables
import com.sellara.runningdiary.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.NumberFormat

abstract class ChartCardView : ConstraintLayout {
    /**
     * These three are assigned only in bindViews, and reading any of them first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txtTitle: TextView
    lateinit var imgHelp: ImageView
    lateinit var chart: LineChart

    @JvmField
    var title: String? = null
    /**
     * Read only in bindViews, so changing it after that call has no effect on the chart.
     */
    var axisWidth: Float = 2f
    var drawYAxisLine: Boolean = false
    var mainColor: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The attribute indices depend on the order in Styleables.LineChartCardView: 0 is the color, 1
     * is the grid flag and 2 is the title. The TypedArray must be recycled after these reads.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, Styleables.LineChartCardView)
        title = ta.getString(2)
        drawYAxisLine = ta.getBoolean(1, false)
        // When no color attribute is given, R.color.chartMain is used.
        mainColor = ta.getColor(0, resources.getColor(R.color.chartMain))
        ta.recycle()
    }

    /**
     * Draws a 1px dashed line at yValue, with 10px dashes and 6px gaps, labelled in mainColor at
     * the top right unless another position is passed.
     */
    @JvmOverloads
    fun createLimitLine(
        yValue: Float,
        label: String,
        labelPosition: LimitLine.LimitLabelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP,
    ): LimitLine {
        val line = LimitLine(yValue)
        line.setLabel(label)
        line.setTextColor(mainColor)
        line.setLabelPosition(labelPosition)
        line.setLineColor(CommonUtils.withAlpha(mainColor, 1f))
        line.enableDashedLine(10f, 6f, 0f)
        line.setLineWidth(1f)
        return line
    }

    /**
     * Returns a filled, bezier-smoothed line with a width of 2 by default. The fill uses an alpha
     * of 30 out of 255, and circles are off unless requested.
     */
    @JvmOverloads
    open fun createDataSet(
        values: List<Entry>,
        mode: LineDataSet.Mode = LineDataSet.Mode.HORIZONTAL_BEZIER,
        drawCircles: Boolean = false,
    ): LineDataSet {
        val set = LineDataSet(values, "")
        set.setMode(mode)
        set.setLineWidth(2f)
        set.setDrawCircleHole(true)
        set.setColor(CommonUtils.withAlpha(mainColor, .8f))
        set.setDrawCircles(drawCircles)
        set.setCircleHoleRadius(1.5f)
        set.setCircleRadius(3f)
        set.setCircleColor(mainColor)
        // Values are not drawn, so the formatter set below only shows if a caller turns drawValues
        // back on.
        set.setDrawValues(false)
        set.setFillColor(mainColor)
        set.setFillAlpha(30)
        set.setDrawFilled(true)
        set.setValueTextColor(mainColor)
        set.setValueTextSize(8f)
        set.setValueFormatter(FloatValueFormatter())
        return set
    }

    /**
     * Looks up the views from rootView, the top of the view hierarchy, rather than from this
     * layout. It then turns off touch, zoom, the legend, the right axis and the x-axis labels.
     */
    open fun bindViews() {
        txtTitle = rootView.findViewById(R.id.txtTitle)
        txtTitle.setText(title)
        imgHelp = rootView.findViewById(R.id.imgHelp)
        chart = rootView.findViewById(R.id.chart)
        chart.setDescription(emptyDescription)
        chart.setHighlightPerTapEnabled(false)
        chart.setHighlightPerDragEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        val lgd = chart.getLegend()
        lgd.setEnabled(false)
        // A second setLabelCount(5) call further down sets the same count again, this time without
        // forcing it.
        chart.getXAxis().setLabelCount(5, false)
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        chart.getXAxis().setDrawLabels(false)
        chart.getXAxis().setDrawGridLines(false)
        chart.getXAxis().setDrawAxisLine(false)
        chart.getXAxis().setAxisLineColor(mainColor)
        chart.getXAxis().setAxisLineWidth(axisWidth)
        chart.getXAxis().setTextColor(mainColor)
        chart.getXAxis().setLabelCount(5)
        chart.getAxisLeft().setAxisLineColor(mainColor)
        chart.getAxisLeft().setAxisLineWidth(axisWidth)
        chart.getAxisLeft().setDrawAxisLine(false)
        chart.getAxisLeft().setGridColor(resources.getColor(R.color.black_10_alpha))
        chart.getAxisLeft().setGridLineWidth(1f)
        chart.getAxisLeft().setDrawLabels(true)
        chart.getAxisLeft().setTextColor(mainColor)
        chart.getAxisLeft().setLabelCount(3)
        // Despite its name, drawYAxisLine controls the horizontal grid lines of the left axis;
        // that axis line itself is always hidden.
        chart.getAxisLeft().setDrawGridLinesBehindData(drawYAxisLine)
        chart.getAxisLeft().setDrawGridLines(drawYAxisLine)
        chart.getAxisLeft().setGridColor(resources.getColor(R.color.black_10_alpha))
        // Grid lines are dashed with 10px dashes and 18px gaps.
        chart.getAxisLeft().setGridDashedLine(DashPathEffect(floatArrayOf(10f, 18f), 0f))
        chart.getAxisRight().setEnabled(false)
    }

    /**
     * Formats values of 10 or more with no decimals and smaller values with one, so 12.7 shows as
     * "13" and 3.14 as "3.1". Separators follow the default locale.
     */
    class FloatValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val nf: NumberFormat = NumberFormat.getInstance()
            nf.maximumFractionDigits = if (value >= 10f) {
                0
            } else {
                1
            }
            return nf.format(value)
        }
    }

    companion object {
        /**
         * A single empty Description is shared by every chart, which hides the description label.
         */
        val emptyDescription: Description = Description().apply {
            setText("")
        }
    }
}
