/*
 * Draws one row per month, from January to lastMonth: the abbreviated month name, then one square
 * per day of that month. A square is opaque when dayData holds an entry with that month and day,
 * and faint otherwise. Month lengths come from a Calendar set to the current date, so February
 * follows the current year. Each row is labelTextSize + verticalGap tall, and onMeasure multiplies
 * that by the row count to get the height. The squares shrink so that 31 of them fit in the width
 * left after the month column. setData replaces the entries and requests a redraw.
 */
package com.sellara.runningdiary.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils
import app.util.Styleables
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.DayMonthVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 *
 * 按月展示一整年的数据
 *
 */
// bug 不支持wrap-content
@SuppressLint("DrawAllocation")
class YearView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
  private val fontMetrics = Paint.FontMetrics()

  /**
   * Index of the last month drawn; 11 gives twelve rows, and onMeasure uses it for the height.
   */
  private var lastMonth = 11
  private var labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var dayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * Days shown at full alpha, matched on month (Calendar's zero-based number, so January is 0) and
   * day of month.
   */
  private val dayData = ArrayList<DayMonthVm>(366)

  /**
   * 一个单元格横向方向的marginLayoutParam
   */
  private var cellSpacing = 0f
  private var labelTextSize = 0f
  private var verticalGap = 0f
  private var cornerRadiusY = 0f
  private var cornerRadiusX = 0f
  private var rightMargin = 0f
  private val monthFormat: SimpleDateFormat

  init {
    val a = context.obtainStyledAttributes(attrs, Styleables.YearView)
    cellSpacing = a.getDimension(0,
      CommonUtils.instance.viewDipToPx(1f, this))
    labelTextSize = a.getDimension(4,
      CommonUtils.instance.viewDipToPx(18f, this))
    verticalGap = a.getDimension(3,
      CommonUtils.instance.viewDipToPx(4f, this))
    rightMargin = a.getDimension(5,
      CommonUtils.instance.viewDipToPx(4f, this))
    a.getBoolean(2, false)
    a.getColor(1, resources.getColor(R.color.analysis))
    cornerRadiusX = CommonUtils.instance.viewDipToPx(0f, this)
    cornerRadiusY = CommonUtils.instance.viewDipToPx(0f, this)

    dayPaint.color = Color.WHITE
    dayPaint.alpha = 204f.roundToInt()

    labelPaint.textSize = labelTextSize
    labelPaint.color = Color.WHITE
    labelPaint.isFakeBoldText = true

    a.recycle()
    // Abbreviated month names in the device locale; getMonthMaxLength measures them to set the
    // width of the label column.
    monthFormat = SimpleDateFormat("MMM", Locale.getDefault())
  }

  /**
   * 返回月份最长的宽度
   */
  fun getMonthMaxLength(): Float {
    // Day 1, so that setting a shorter month doesn't roll over into the next one.
    val calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    var maxLength = 0f
    // Measures all twelve names, not only the drawn ones, so the column width does not depend on
    // lastMonth.
    for (month in 0..11) {
      // 这里设置日期只是为了算宽度
      calendar.set(Calendar.MONTH, month)
      val formatMonth = monthFormat.format(calendar.time)
      val textWidth = labelPaint.measureText(formatMonth)
      if (textWidth > maxLength) {
        maxLength = textWidth
      }
    }

    return maxLength
  }

  override fun onDraw(canvas: Canvas) {
    // Day 1, so that setting a shorter month doesn't roll over into the next one.
    val calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    // 获取月份的宽度
    val monthLength = getMonthMaxLength()
    // 最多31(天),固定值
    val cellWidth = (width + cellSpacing - (monthLength + rightMargin)) / 31 - cellSpacing
    // 如果大于textSize,取labelTextSize
    val cellHeight = if (cellWidth > labelTextSize) {
      // The width formula fits 31 cells and 30 spacings after the month column; e.g. width 400,
      // column 40 + 4 and spacing 1 give (401 - 44) / 31 - 1 ≈ 10.5, and the side is capped at
      // labelTextSize.
      labelTextSize
    } else {
      cellWidth
    }
    // 单行的高度
    val totalVerticalWithGap = labelTextSize + verticalGap
    labelPaint.getFontMetrics(fontMetrics)

    // 月份向下累加的距离
    var accumulateY = 0f
    for (month in 0..lastMonth) {
      calendar.set(Calendar.MONTH, month)
      // 按月绘制
      val monthText = monthFormat.format(calendar.time)
      // Baseline one text size below the row top, raised by half the descent.
      val baseLine = labelTextSize + accumulateY - fontMetrics.descent / 2
      canvas.drawText(monthText, 0f, baseLine, labelPaint)
      // Centres each square on the middle of the row's text-size band.
      val rectStartY = accumulateY + labelTextSize / 2 - cellHeight / 2
      val rectStartX = monthLength + rightMargin
      // 绘制这月总共有几天
      calendar.set(Calendar.MONTH, month)
      // Day count for this month in the current year, e.g. 28 or 29 for February.
      val maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
      for (date in 1..maxDate) {
        // 寻找当前天
        var alpha = 64
        // Linear search through dayData for every square; return@forEachIndexed ends only the
        // current element's lambda, so the scan continues but alpha stays 255.
        dayData.forEachIndexed { _, dayAlpha ->
          if (dayAlpha.month == month && dayAlpha.day == date) {
            alpha = 255
            return@forEachIndexed
          }
        }
        dayPaint.alpha = alpha
        // 绘制日期面板
        val rectStartX1 = rectStartX + (cellHeight + cellSpacing) * (date - 1)
        canvas.drawRoundRect(rectStartX1, rectStartY, rectStartX1 + cellHeight,
          rectStartY + cellHeight, cornerRadiusX, cornerRadiusY, dayPaint)
      }

      // 高度累加
      accumulateY += totalVerticalWithGap
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // 计算当前view的大小
    val size = MeasureSpec.getSize(widthMeasureSpec)
    // Width is whatever the spec gives; height fits lastMonth + 1 rows plus one pixel, e.g. text
    // 18 and gap 4 over 12 rows give 265.
    setMeasuredDimension(size, ((labelTextSize + verticalGap) * (0 + lastMonth + 1)).toInt() + 1)
  }

  /**
   * 设置数据
   */
  fun setData(yearData: List<DayMonthVm>) {
    dayData.clear()
    dayData.addAll(yearData)
    // onDraw reads dayData on the UI thread, where ChartUpdateRunnable calls this.
    postInvalidate()
  }
}
