/*
 * Draws a week as seven bar columns above a baseline. Weekday labels sit underneath, and a left
 * scale column shows a rounded-up maximum and its half beside faint grid lines, with an optional
 * value label on each bar. Values arrive through setData and are divided by 1000 for scaling and
 * labels; the top of the scale is roundToStep of the largest value. Each onDraw recomputes the
 * layout from the view size, padding and styled attributes, and records each drawn bar's rectangle
 * in areas. On finger-up, dispatchTouchEvent hit-tests those rectangles to set selectedIndex,
 * which the following draw outlines with highlightPaint.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.CommonUtils
import app.util.logInfo
import app.util.setToWeekStart
import app.util.Styleables
import java.util.Calendar
import kotlin.math.max

/**
 * Only the two-argument constructor exists, which matches inflation from XML with attributes; all
 * sizes and colours are read once, in init.
 */
class WeekBarView
constructor(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

  private val strokeWidth = 4.5f

  // True when the last ACTION_UP fell inside a recorded bar rectangle, and reset at every
  // ACTION_UP.
  var touchItem = false

  private var headerTextSize = 27f

  // Calendar day constant that the weekday label row starts from; it is read on each draw, so a
  // change shows at the next redraw.
  var firstDayOfWeek = Calendar.MONDAY

  private var barWidth = 0f

  private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  // Raw values for the columns, where index 0 sits under the first weekday label; an empty list
  // makes onDraw return before drawing anything.
  private val data = ArrayList<Float>()

  // 点击的元素索引
  var selectedIndex = -1
  // Bar rectangles keyed by column index and written during onDraw; zero-valued columns add no
  // entry in that draw.
  var areas = HashMap<Int, RectF>(7)

  private var leftGap = 0f
  private var rightGap = 0f

  private var cornerRadius = 0f
  private var spacing = 0f
  private var lineWidth = 0f

  /**底部星期文字高度*/
  private var labelHeight = 0f

  private var valueTextSize = 0f
  private var valueOffset = 0f

  /**左侧数字栏和绘制区域间距*/
  private val labelGap: Float

  /**开始边距*/
  private val startMargin: Float

  var debug = false

  var showVaule = false

  private var unit = ""

  private var barColor = 0
  private var textColor = 0

  // Attributes are read by index from Styleables.WeekBarView and then copied into the three
  // paints; the dip default for barWidth applies only when its attribute is absent.
  init {
    // 一些默认值,适配xml视图
    barWidth = CommonUtils.instance.viewDipToPx(20f, this)
    val a = context.obtainStyledAttributes(attrs, Styleables.WeekBarView)
    barWidth = a.getDimension(1, barWidth)
    leftGap = a.getDimension(10, 0f)
    rightGap = a.getDimension(11, 12f)
    cornerRadius = a.getDimension(3, 0f)
    spacing = a.getDimension(5, 9f)
    lineWidth = a.getDimension(0, 9f)
    labelHeight = a.getDimension(14, 36f)
    valueTextSize = a.getDimension(15, 0f)
    valueOffset = a.getDimension(16, 0f)
    labelGap = a.getDimension(7, 3f)
    startMargin = a.getDimension(6, 0f)
    headerTextSize = a.getDimension(8, 27f)
    debug = a.getBoolean(4, false)
    showVaule = a.getBoolean(12, false)
    unit = a.getString(9) ?: " km"
    barColor = a.getColor(2, Color.GRAY)
    textColor = a.getColor(13, Color.GRAY)
    a.recycle()

    // barPaint
    barPaint.color = barColor
    barPaint.style = Paint.Style.FILL
    barPaint.textSize = valueTextSize
    barPaint.textAlign = Paint.Align.CENTER
    barPaint.isFakeBoldText = true

    // A half-transparent white outline, 12px wide, drawn over the selected bar after its fill.
    highlightPaint.color = Color.WHITE
    highlightPaint.alpha = 128
    highlightPaint.style = Paint.Style.STROKE
    highlightPaint.strokeWidth = 12f

    // textPaint
    textPaint.color = textColor
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.textSize = labelHeight
  }

  // Space reserved above the top grid line: half the scale text height, or the value label's
  // offset plus size, whichever is larger; e.g. header 27, offset 6 and value size 24 give
  // max(13.5, 30) = 30.
  private fun getTopSpace(): Float {
    return max(headerTextSize / 2, valueOffset + valueTextSize)
  }

  // Hit-tests only on finger-up, before normal dispatch by super: a hit sets selectedIndex to that
  // column and a miss sets -1. No redraw is requested, so the highlight changes at the next draw.
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_UP -> {
        touchItem = false
        for (area in areas.entries) {
          if (area.value.contains(event.x, event.y)) {
            logInfo("click " + area.key)
            selectedIndex = area.key
            touchItem = true
          }
        }

        if (!touchItem) {
          selectedIndex = -1
        }
      }
    }
    return super.dispatchTouchEvent(event)
  }

  override fun onDraw(canvas: Canvas) {
    // In debug mode a fixed sample week overwrites data on every draw; otherwise an empty list
    // returns before the axis or labels are drawn.
    val maxValue = if (debug) {
      data.clear()
      data.addAll(listOf(0f, 2100f, 5239f, 6800f, 0f, 1321f, 3532f))
      6800f
    } else {
      data.maxOrNull() ?: return
    }
    val valueInKm = maxValue / 1000f

    textPaint.textSize = headerTextSize
    textPaint.isFakeBoldText = true
    textPaint.strokeWidth = strokeWidth
    val topMax = roundToStep(valueInKm)
    // Both scale labels are measured in the header style, so the label column is as wide as the
    // longer one.
    val maxLabelLengthUp = textPaint.measureText(
      CommonUtils.instance.formatNumber(topMax) + unit)
    val maxLabelLengthBottom =
      textPaint.measureText(CommonUtils.instance.formatNumber(topMax / 2) + unit)
    val maxLabelLength = max(maxLabelLengthUp, maxLabelLengthBottom)
    // 柱子距离左侧的距离
    val barLeft = paddingLeft + startMargin + maxLabelLength + labelGap + leftGap

    // The width left after the label column, margins and seven bars is split over the six gaps;
    // e.g. 700 wide, with 100 taken by labels and margins and 20px bars, gives (600 - 140) / 6 ≈
    // 76.7.
    val barGap = (width - paddingLeft - paddingRight - leftGap - rightGap - barWidth * 7 - maxLabelLength - startMargin - labelGap) / 6
    // 总高度
    val totalHeight = height - paddingTop - paddingBottom - getTopSpace()
    // Height reached by a bar at the scale maximum; barBottom minus drawnHeight works out to
    // paddingTop + getTopSpace(), the y of the top grid line.
    val drawnHeight = totalHeight - spacing - lineWidth - spacing - labelHeight
    // bar 的底部
    val barBottom = height - paddingBottom - labelHeight - spacing * 2 - lineWidth
    // 横线的y坐标
    val lineY = height - paddingBottom - labelHeight - spacing - lineWidth / 2

    // line
    // region 绘制横线
    barPaint.style = Paint.Style.STROKE
    // barPaint is shared, so it is set to stroke for the baseline and switched back to FILL before
    // the bars.
    barPaint.strokeWidth = lineWidth
    canvas.drawLine(
      paddingLeft.toFloat(),
      lineY,
      width.toFloat() - paddingRight,
      lineY,
      barPaint)
    // endregion

    // region 绘制底部星期
    textPaint.textSize = labelHeight
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isFakeBoldText = false
    textPaint.strokeWidth = strokeWidth
    // Labels come from the calendar, stepped one day at a time from setToWeekStart, and not from
    // data.
    val beginWeek = Calendar.getInstance()
    beginWeek.firstDayOfWeek = firstDayOfWeek
    // 定位到本周第一天
    beginWeek.setToWeekStart()
    val descent = textPaint.fontMetricsInt.descent
    for (index in 0..6) {
      val text = CommonUtils.instance.formatWeekday(beginWeek.time)
      // Each label is centred on its bar column, using the same step as the bars.
      val x = barLeft + barWidth / 2 + ((barWidth + barGap) * index)
      canvas.drawText(text, x, height.toFloat() - descent / 2f, textPaint)
      beginWeek.add(Calendar.DAY_OF_YEAR, 1)
    }
    // endregion

    // region 绘制刻度
    val maxDate = roundToStep(valueInKm)
    textPaint.textSize = headerTextSize
    textPaint.textAlign = Paint.Align.LEFT
    textPaint.isFakeBoldText = true
    textPaint.strokeWidth = strokeWidth
    // drawing the top
    val baseLine = textPaint.fontMetrics.descent / 2
    var textTop = paddingLeft + startMargin
    val lineStartX = paddingLeft + startMargin + maxLabelLength + labelGap
    var lineStartY =
      paddingTop + getTopSpace() + headerTextSize / 2 - baseLine
    canvas.drawText(CommonUtils.instance.formatNumber(maxDate) + unit,
      textTop, lineStartY, textPaint)
    // Adding baseLine - headerTextSize / 2 cancels the text offset, so the top line lands at
    // paddingTop + getTopSpace(), level with a full-scale bar top.
    lineStartY += (baseLine - headerTextSize / 2)
    // Grid lines reuse textPaint at alpha 64; alpha returns to 255 for each label and after this
    // section, because later draws share the paint.
    textPaint.alpha = 64
    canvas.drawLine(lineStartX, lineStartY, width.toFloat(), lineStartY, textPaint)
    // drawing the centre
    textTop = paddingLeft + startMargin
    // Midway between the top line and barBottom, which is exactly where a bar at half the scale
    // ends.
    lineStartY =
      paddingTop + getTopSpace() + (barBottom - (paddingTop + getTopSpace())) / 2
    textPaint.alpha = 255
    canvas.drawText(CommonUtils.instance.formatNumber((maxDate) / 2) + unit, textTop, lineStartY + (headerTextSize / 2) - baseLine,
      textPaint)
    textPaint.alpha = 64
    canvas.drawLine(
      paddingLeft + startMargin + maxLabelLength + labelGap,
      lineStartY, width.toFloat(), lineStartY, textPaint)
    // endregion
    // 重置textPaint alpha
    textPaint.alpha = 255

    if (data.isEmpty()) {
      return
    }

    // region 绘制数据
    barPaint.style = Paint.Style.FILL
    barPaint.color = barColor
    barPaint.alpha = 255
    // 获取最大刻度
    val maxElement = roundToStep(valueInKm)
    data.forEachIndexed { index, i ->
      if (i == 0f) {
        return@forEachIndexed
      }

      val temp = i / 1000f
      val left = barLeft + ((barWidth + barGap) * index)
      // e.g. 6800 becomes 6.8 against a scale of 10, so the bar rises 68% of drawnHeight.
      val top = barBottom - temp / maxElement * drawnHeight
      canvas.drawRoundRect(left, top, left + barWidth, barBottom, cornerRadius, cornerRadius, barPaint)
      // 加入点击判断
      areas[index] = RectF(left, top, left + barWidth, barBottom)
      if (selectedIndex == index) {
        canvas.drawRoundRect(left, top, left + barWidth, barBottom, cornerRadius, cornerRadius, highlightPaint)
      }

      // barPaint value for each column
      if (showVaule) {
        // Value labels need a nonzero valueTextSize attribute; they are drawn with barPaint, so
        // they take the bar colour, centred on the column and valueOffset above its top.
        if (valueTextSize == 0f) {
          return@forEachIndexed
        }

        // 太小就不展示了
        if (i <= 0f) {
          return@forEachIndexed
        }

        val value = CommonUtils.instance.formatNumber(temp)
        val yy = top - valueOffset
        barPaint.isFakeBoldText = true
        canvas.drawText(value,
          barLeft + ((barWidth + barGap) * index) + barWidth / 2,
          yy, barPaint)
      }
    }
    // endregion
  }

  // Copies the list into data, so later changes to the caller's list don't show, then requests a
  // redraw; ignored while debug is true.
  fun setData(data: List<Float>) {
    // 调试模式下不接收数据
    if (debug) {
      return
    }
    this.data.clear()
    this.data.addAll(data)
    invalidate()
  }

  // Returns the smallest multiple of 5 that is at least value: the loop stops at the x where x <
  // value <= x + 5, and x + 5 is returned. E.g. 6.8 gives 10, 5 gives 5 and 12 gives 15; zero or
  // negative input skips the loop and gives 5.
  fun roundToStep(value: Float): Float {
    var x = 0f
    while (value > 0f && !(x + 5f >= value && x < value)) {
      x += 5f
    }
    x += 5f
    return x
  }
}
