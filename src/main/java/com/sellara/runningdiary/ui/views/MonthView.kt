/*
 * Draws one calendar month as a grid of seven columns under a row of weekday labels. Each day that
 * has data also gets a rounded box showing its distance in kilometres. init reads styled
 * attributes and fixes the month to the current one, with calendar on its first day. onMeasure
 * uses that day and the month length to size the height, and onDraw lays the days out by weekday
 * column. setData replaces the per-day values and redraws.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils
import app.util.Styleables
import app.util.setToWeekStart
import com.sellara.runningdiary.R
import kotlin.math.roundToInt
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class MonthView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    // xml 属性
    private var cellHeight = CommonUtils.viewDipToPx(48f, this)
    private var headerHeight = cellHeight
    private var headerTextSize = CommonUtils.viewDipToPx(18f, this)
    private var dayTextSize = headerTextSize
    private var valueTextSize = CommonUtils.viewDipToPx(9f, this)
    private var boxPadding = CommonUtils.viewDipToPx(4f, this)
    private var boxTopOffset = CommonUtils.viewDipToPx(4f, this)
    private var dimToday = false
    private var valueColor = resources.getColor(R.color.analysis)
    private var cornerRadiusX = CommonUtils.viewDipToPx(5f, this)
    private var cornerRadiusY = CommonUtils.viewDipToPx(5f, this)

    private var dayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var valuePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var calendar : Calendar
    private var dataByDay = HashMap<Int, Float>(31)
    var firstDayOfWeek = Calendar.MONDAY
    /**
     * 127.5 rounds to 128, about half opacity.
     */
    private val dimAlpha = 127.5f.roundToInt()
    private var today = 31
    private var daysInMonth = 30

    init {
        val a = context.obtainStyledAttributes(attrs, Styleables.MonthView)
        cellHeight = a.getDimension(4, cellHeight)
        headerHeight = cellHeight
        headerTextSize = a.getDimension(1, headerTextSize)
        dayTextSize = headerTextSize
        valueTextSize = a.getDimension(2, valueTextSize)
        boxPadding = a.getDimension(6, boxPadding)
        boxTopOffset = a.getDimension(5, boxTopOffset)
        dimToday = a.getBoolean(3, dimToday)
        valueColor = a.getColor(0, valueColor)
        cornerRadiusX = CommonUtils.viewDipToPx(5f, this)
        cornerRadiusY = CommonUtils.viewDipToPx(5f, this)
        a.recycle()

        val now = Calendar.getInstance().apply {
            // Inside apply this sets the Calendar's own first day from the view's, which is still
            // MONDAY during init.
            firstDayOfWeek = this@MonthView.firstDayOfWeek
        }
        val currentMonth = now.get(Calendar.MONTH)
        today = now.get(Calendar.DAY_OF_MONTH)
        // Moves the same instance to day 1 of the current month, so its DAY_OF_WEEK is the weekday
        // the month starts on.
        calendar = now.apply { set(Calendar.DAY_OF_MONTH, 1) }
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val startDay = calendar.get(Calendar.DAY_OF_WEEK)
        dayPaint.color = Color.WHITE
        dayPaint.textSize = dayTextSize
        dayPaint.textAlign = Paint.Align.CENTER
        valuePaint.color = valueColor
        valuePaint.textSize = valueTextSize
        valuePaint.textAlign = Paint.Align.CENTER
        rectPaint.color = dayPaint.color
        SimpleDateFormat("E")
    }

    override fun onDraw(canvas: Canvas) {
        val dayCalendar = Calendar.getInstance()
        dayCalendar.firstDayOfWeek = firstDayOfWeek
        // Starts from the current date and year and takes calendar's month. The day is set per
        // cell below.
        dayCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        val cellWidth = width / 7f
        val viewHeight = height
        // 绘制第一行日期抬头
        val temp = Calendar.getInstance().apply {
            firstDayOfWeek = this@MonthView.firstDayOfWeek
            setToWeekStart()
        }
        dayPaint.textSize = headerTextSize
        dayPaint.alpha = 128
        for (i in 0 until 7) {
            val str = CommonUtils.formatWeekday(temp.time)
            val x = i * cellWidth
            // The x term reduces to x + cellWidth / 2, the cell centre: with a width of 700 px,
            // cellWidth is 100 and column 2 centres at 250. The baseline sits one header text size
            // from the top.
            canvas.drawText(
                str,
                (x + cellWidth - x) / 2 + x,
                dayPaint.textSize,
                dayPaint
            )
            temp.add(Calendar.DAY_OF_YEAR, 1)
        }

        // 绘制主体
        dayPaint.alpha = 255
        rectPaint.alpha = 255
        var ox = 0f
        var oy = 0f
        var row = 0
        for (i in 1..daysInMonth) {
            dayCalendar.set(Calendar.DAY_OF_MONTH, i)
            var dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK)
            val firstDay = dayCalendar.firstDayOfWeek

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so days before the first weekday wrap by 7.
            // With MONDAY (2) first, Sunday becomes 8 and lands in column 6.
            if (dayOfWeek < firstDay) dayOfWeek += 7

            val col = dayOfWeek - firstDay
            // A new row starts at each first-weekday column, except on day 1, which already sits
            // on row 0.
            if (col == 0 && i != 1) {
                row++
            }
            ox = col * cellWidth
            oy = row * cellHeight + headerHeight

            val rightX = ox + cellWidth

            if (i == today) {
                dayPaint.isFakeBoldText = true
            }
            canvas.drawText(
                i.toString(),
                ox + (rightX - ox) / 2,
                oy + dayPaint.textSize,
                dayPaint
            )
            dayPaint.isFakeBoldText = false

            val value = dataByDay[i]
            if (value != null) {
                // 将距离米转换为公里，再格式化为字符串
                val distance = CommonUtils.formatNumber(value / 1000)

                val textWidth = valuePaint.measureText(distance)

                // The box is centred on the cell, with the text width plus 1.3 × boxPadding on
                // each side. It is 2 × boxPadding + valueTextSize tall, which is 17 dp with the 4
                // dp and 9 dp defaults.
                val rect = RectF(
                    ox + (rightX - ox) / 2 - textWidth / 2 - boxPadding * 1.3f,
                    oy + dayTextSize + boxTopOffset,
                    ox + (rightX - ox) / 2 + textWidth / 2 + boxPadding * 1.3f,
                    oy + dayTextSize + boxTopOffset + boxPadding + valueTextSize + boxPadding
                )
                canvas.drawRoundRect(
                    rect,
                    cornerRadiusX,
                    cornerRadiusY,
                    rectPaint
                )

                val fm = valuePaint.fontMetrics

                if(i == today) {
                    valuePaint.isFakeBoldText = true
                }
                // The baseline sits boxPadding above the box bottom, raised by half the font
                // descent.
                canvas.drawText(
                    distance,
                    ox + (rightX - ox) / 2,
                    rect.bottom - boxPadding - fm.descent / 2,
                    valuePaint
                )
                valuePaint.isFakeBoldText = false
            }

            // This is set after today is drawn, so today stays at full alpha while every later
            // day's number and box use dimAlpha. The next draw resets both paints to 255.
            if (dimToday && i == today) {
                dayPaint.alpha = dimAlpha
                rectPaint.alpha = dimAlpha
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is the month's rows plus the header: the first day's column and the days,
        // in weeks of seven. Five rows of 48 dp cells give 5 × 48 + 48 = 288 dp. The width is
        // taken from the spec as is.
        var startColumn = calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek
        if (startColumn < 0) startColumn += 7
        val rows = (startColumn + daysInMonth + 6) / 7
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            (cellHeight * rows + headerHeight).roundToInt()
        )
    }

    /**
     * Keys are days of the month and values are metres. Days outside 1..daysInMonth, or missing
     * from the map, get no box.
     */
    fun setData(data : Map<Int, Float>) {
        dataByDay.clear()
        dataByDay.putAll(data)
        invalidate()
    }
}
