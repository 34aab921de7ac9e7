/*
 * Draws a three-row goal progress panel for distance, days and the current week, each row with an
 * optional tinted icon, a start label, an optional end label and a segmented rounded bar. Sizes,
 * colors and icons come from styled attributes read once in init, and the shared text and line
 * paints are reconfigured row by row while drawing. setGoal turns a GoalVm into the labels and the
 * total, finished and today values for each row, then invalidates. onDraw calls drawRow three
 * times, stepping down by rowHeight, which depends on the current view height.
 */
package com.sellara.runningdiary.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import app.util.CommonUtils
import app.util.Styleables
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.GoalVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NextGoalView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
  /**
   * Each row's finished and today values share the unit of that row's total, since drawRow sizes
   * every segment as a fraction of the total.
   */
  var daysFinished: Float = 0F

  var daysToday: Float = 0F

  var iconDays: Drawable? = null
  var textWeekStart: String = "测试文本"
  var textWeekEnd: String = "测试文本"
  var weekTotal: Float = 0F
  var weekFinished: Float = 0F
  var weekToday: Float = 0F
  var iconWeek: Drawable? = null
  val empty: String = "测试文本"
  private val fontMetrics = Paint.FontMetrics()
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  /**
   * Pattern "E" yields the short day-of-week name in the default locale, used for the week row's
   * start label.
   */
  private val weekFormat = SimpleDateFormat("E", Locale.getDefault())
  private val linePath = Path()

  var textDistanceStart = "测试文本"
  var textDistanceEnd = "测试文本"
  var distanceTotal = 0F
  var distanceFinished = 0F
  var distanceToday: Float = 0F
  var iconDistance: Drawable? = null
  var textDaysStart: String = "测试文本"
  var textDaysEnd: String = "测试文本"
  var daysTotal: Float = 0F

  /**
   * 进度线的颜色
   */
  private var progressColor: Int = 0

  /**
   * 剩余进度线的颜色
   */
  private var colorRemaining: Int = -1

  private var distanceColor: Int = 0
  private var daysColor: Int = 0
  private var weekColor: Int = 0

  /**
   * 是否显示末尾文字
   */
  var showEndText = true

  /**
   * 星期的第一天
   */
  var firstDayOfWeek = Calendar.MONDAY

  /**
   * 分段间距
   */
  private var segmentGap = 0F
  private var strokeWidth = 0F

  /**
   * Applied as raw pixels, unlike the sizes read in init, which default to dip-converted values.
   */
  private val iconSpacing: Float = 6F

  /**
   * 文字大小
   */
  private var textSize = 0F

  /**
   * 文字和线的间距
   */
  private var textGap = 0F

  /**
   * Space kept around each bar segment on both sides; it is also the blur radius of the bar glow.
   */
  private var lineGap = 0F

  init {
    // Every dimension falls back to a dip value converted for this view when the attribute is
    // absent.
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.NextGoalView)
    val defaultColor = resources.getColor(R.color.analysis)
    // attribute indices into the NextGoalView styleable
    textSize = typedArray.getDimension(
      13, CommonUtils.viewDipToPx(12F, this)
    )
    textGap = typedArray.getDimension(
      14, CommonUtils.viewDipToPx(6F, this)
    )
    lineGap = typedArray.getDimension(
      0, CommonUtils.viewDipToPx(2F, this)
    )
    strokeWidth = typedArray.getDimension(
      1, CommonUtils.viewDipToPx(4F, this)
    )
    segmentGap = typedArray.getDimension(
      2, CommonUtils.viewDipToPx(2F, this)
    )
    showEndText =
      typedArray.getBoolean(12, true)
    progressColor =
      typedArray.getColor(6, defaultColor)
    colorRemaining =
      typedArray.getColor(5, defaultColor)
    distanceColor =
      typedArray.getColor(4, defaultColor)
    daysColor =
      typedArray.getColor(3, defaultColor)
    weekColor =
      typedArray.getColor(7, defaultColor)
    iconDistance =
      typedArray.getDrawable(9)
    iconDays =
      typedArray.getDrawable(8)
    iconWeek =
      typedArray.getDrawable(10)
    typedArray.recycle()
    textPaint.textSize = textSize
    linePaint.strokeCap = Paint.Cap.ROUND
    linePaint.style = Paint.Style.STROKE
    linePaint.strokeWidth = strokeWidth
    // The glow always uses distanceColor, so bars in all three rows get the same glow tint.
    if (lineGap > 0) {
      linePaint.setShadowLayer(lineGap, 0F, 0F, distanceColor)
    }
  }

  /**
   * Vertical step between the top edges of consecutive rows: one row's content height plus the
   * spacing from rowSpace.
   */
  private val rowHeight: Float
    get() {
      return textSize + textGap + lineGap + strokeWidth + lineGap + rowSpace
    }

  private val rowSpace: Float
    get() {
      // Splits leftover height over the two gaps between three rows; for example, a 300 px height
      // with no padding and textSize 36, textGap 18, lineGap 6 and strokeWidth 12 gives (300 - 3 *
      // 78) / 2 = 33.
      val height = (height - paddingTop).toFloat()
      val rowItemHeight: Float = textSize + textGap + lineGap + strokeWidth + lineGap
      return (height - rowItemHeight * 3 - paddingBottom) / 2F
    }

  /**
   * Draws one row at chartTop: icon and start text on top, end text right-aligned, then up to
   * three bar segments for earlier progress, today's part and the remainder.
   */
  @SuppressLint("DrawAllocation")
  fun drawRow(
    icon: Drawable?,
    textStart: String,
    textEnd: String,
    color: Int,
    total: Float,
    finished: Float,
    todayDistance: Float,
    chartLeft: Float,
    chartTop: Float,
    chartRight: Float,
    canvas: Canvas
  ) {
    var xStart = chartLeft
    // Shifting back by half the stroke width lines the icon and text up with paddingLeft, since
    // chartLeft was moved right by that amount.
    xStart -= strokeWidth / 2
    if (icon != null) {
      icon.setTint(color)
      // The icon is rendered as a square whose side equals the text size, and the text starts one
      // icon width plus iconSpacing to its right.
      val drawable = icon.toBitmap(textSize.toInt(), textSize.toInt())
      canvas.drawBitmap(drawable, xStart, chartTop, textPaint)
      xStart += textSize + iconSpacing
    }
    textPaint.color = color
    textPaint.textAlign = Paint.Align.LEFT
    textPaint.isFakeBoldText = false
    textPaint.getFontMetrics(fontMetrics)
    canvas.drawText(
      textStart, xStart, chartTop + textSize - fontMetrics.descent / 2, textPaint
    )
    if (showEndText) {
      textPaint.textAlign = Paint.Align.RIGHT
      canvas.drawText(
        textEnd,
        chartRight - lineGap,
        chartTop + textSize - fontMetrics.descent / 2,
        textPaint
      )
    }
    // Bar centre line sits below the text line, plus the glow gap and half the stroke, so the
    // round stroke starts just under the text.
    val yStart =
      chartTop + textSize + lineGap + textGap + strokeWidth / 2
    val progressDistance = finished - todayDistance
    val d = total - finished
    // Only segments with a positive length count, so the space reserved for caps and gaps matches
    // the segments drawn.
    var sectionCount = 0
    if (progressDistance > 0) {
      sectionCount++
    }
    if (todayDistance > 0) {
      sectionCount++
    }
    if (d > 0) {
      sectionCount++
    }
    var useWidth = (width - paddingLeft).toFloat()
    // Each segment gives up half a stroke per round cap and a lineGap on each side; for instance,
    // with width 300, no padding, strokeWidth 4, lineGap 2 and three sections, 24 px are removed.
    useWidth -= ((strokeWidth / 2) + lineGap) * 2 * sectionCount
    // With segmentGap 2 and three sections, another 4 px go, leaving 272 px; total 10, finished 6
    // and today 2 then give segments of 108.8, 54.4 and 108.8 px.
    useWidth -= segmentGap * (sectionCount - 1)
    useWidth -= paddingRight
    var xOffset = chartLeft
    if (progressDistance > 0) {
      val width = progressDistance / total * useWidth
      linePaint.color = color
      linePaint.alpha = 255
      linePath.reset()
      linePath.moveTo(xOffset, yStart)
      linePath.lineTo(xOffset + width, yStart)
      canvas.drawPath(linePath, linePaint)
      // Advancing by the stroke plus both lineGaps and the segment gap matches the per-segment
      // space subtracted from useWidth.
      xOffset += width + strokeWidth + lineGap + segmentGap + lineGap
    }
    if (todayDistance > 0) {
      val width = todayDistance / total * useWidth
      linePaint.color = progressColor
      linePaint.alpha = 255
      linePath.reset()
      linePath.moveTo(xOffset, yStart)
      linePath.lineTo(xOffset + width, yStart)
      canvas.drawPath(linePath, linePaint)
      xOffset += width + strokeWidth + lineGap + segmentGap + lineGap
    }
    if (d > 0) {
      linePaint.color = colorRemaining
      // The remaining part is drawn at low alpha so it reads as unfilled track.
      linePaint.alpha = 64
      linePath.reset()
      linePath.moveTo(xOffset, yStart)
      linePath.lineTo(xOffset + d / total * useWidth, yStart)
      canvas.drawPath(linePath, linePaint)
    }
  }

  override fun onDraw(canvas: Canvas) {
    // Offsetting by half the stroke keeps the first round cap inside the left padding.
    val chartLeft = (paddingLeft + strokeWidth / 2).toFloat()
    var yStart = paddingTop.toFloat()
    val chartRight = (width - paddingRight).toFloat()
    drawRow(
      iconDistance,
      textDistanceStart,
      textDistanceEnd,
      distanceColor,
      distanceTotal,
      distanceFinished,
      distanceToday,
      chartLeft,
      yStart,
      chartRight,
      canvas
    )
    yStart += rowHeight
    drawRow(
      iconDays,
      textDaysStart,
      textDaysEnd,
      daysColor,
      daysTotal,
      daysFinished,
      daysToday,
      chartLeft,
      yStart,
      chartRight,
      canvas
    )
    yStart += rowHeight
    drawRow(
      iconWeek,
      textWeekStart,
      textWeekEnd,
      weekColor,
      weekTotal,
      weekFinished,
      weekToday,
      chartLeft,
      yStart,
      chartRight,
      canvas
    )
  }

  /**
   * Goal distances are divided by 1000 and labeled km, so they are treated as metres.
   */
  fun setGoal(goal: GoalVm) {
    textDistanceStart = resources.getString(
      R.string.goal_view_distance_finish,
      CommonUtils.formatNumber(goal.distanceFinished / 1000)
    )
    // Using the larger value makes the bar total at least the finished amount, so an exceeded goal
    // shows a full bar with no remaining segment.
    distanceTotal = Math.max(goal.distance, goal.distanceFinished)
    distanceFinished = goal.distanceFinished
    distanceToday = goal.distanceToday
    // Remaining distance is clamped at zero, so an exceeded goal shows 0 as the remainder in the
    // end text.
    var distanceLeft = goal.distance - goal.distanceFinished
    if (distanceLeft < 0) {
      distanceLeft = 0f
    }
    textDistanceEnd = (CommonUtils.formatNumber(distanceLeft / 1000)
        + "/" + CommonUtils.formatNumber(goal.distance / 1000) + " km")

    textDaysStart = resources.getString(
      R.string.goal_view_days_finish,
      goal.daysFinished.toString()
    )
    // Same clamping as the distance row, with the total never below the finished day count.
    daysTotal = Math.max(goal.daysFinished, goal.days).toFloat()
    daysToday = goal.today.toFloat()
    daysFinished = goal.daysFinished.toFloat()
    var daysLeft = goal.days - goal.daysFinished
    if (daysLeft < 0) {
      daysLeft = 0
    }
    textDaysEnd = daysLeft.toString() + "/" + goal.days
    textWeekStart = resources.getString(
      R.string.goal_view_today_is,
      weekFormat.format(Date())
    )
    // Week row: for dayOrderInWeek 3, the segments are 2 earlier days, 1 for today and 4
    // remaining, and the end text is "4/7".
    weekTotal = 7F
    weekToday = 1F
    weekFinished = goal.dayOrderInWeek.toFloat()
    textWeekEnd = (7 - goal.dayOrderInWeek).toString() + "/7"
    // Requests a redraw so onDraw picks up the new row values.
    invalidate()
  }

}
