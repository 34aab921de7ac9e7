/*
 * Draws two labelled horizontal bars, a distance goal near the top and a days goal at the bottom.
 * onDraw lays out the label and bar positions, calling drawText for each label and drawBar for
 * each bar. drawBar draws a rounded outline, a translucent fill scaled by value/total, and a
 * percentage label inside the bar. The paints and the single RectF are shared by every call, and
 * the attribute values read in init fix every size.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.sellara.runningdiary.R

import app.util.Styleables
import app.util.CommonUtils

/**
 * 显示运动目标的自定义 View。
 * Custom view: show goals.
 */
class SummaryGoalView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private val barStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Applied only to the fill. Init replaces it with the attribute value or 128, on the 0 to 255
     * scale.
     */
    private var barAlpha = 64
    /**
     * Reused by every drawBar call. Its right edge is moved for the fill, so the outline must be
     * drawn first.
     */
    private val rect = RectF()

    /** 本周已跑距离 this week's distance */
    var distance = 8.1f

    /** 目标距离 target distance */
    var distanceTotal = 12f

    /** 本周已跑天数 this week's days */
    var days = 3

    /** 目标天数 Target days */
    var daysTotal = 5

    private var daysColor = 0
    private var distanceColor = 0

    /** 文字与条形图的间隔 Gap between text and bar */
    private var gap = 0f
    /**
     * Also insets the bars horizontally by half its value so the outline stays inside the padding.
     */
    private var strokeWidth = 0f
    private var cornerRadius = 0f

    /** 距离的提示语 distance text */
    var distanceText: String

    /** 天数的提示语 days text */
    var daysText: String
    private var textSize = 0f

    /** 条形图高度 bar height */
    private var barHeight = 0f

    init {
        context.obtainStyledAttributes(attrs, Styleables.SummaryGoalView).let {
            daysColor = it.getColor(R.styleable.SummaryGoalView_daysColor, Color.GRAY)
            distanceColor = it.getColor(R.styleable.SummaryGoalView_distanceColor, Color.GRAY)
            it.getColor(R.styleable.SummaryGoalView_emptyColor, Color.LTGRAY)
            // The fallbacks here are raw pixels, not dp, because getDimension returns the default
            // unchanged.
            gap = it.getDimension(R.styleable.SummaryGoalView_gap, 18f)
            strokeWidth = it.getDimension(R.styleable.SummaryGoalView_strokeWidth, 18f)
            cornerRadius = it.getDimension(R.styleable.SummaryGoalView_barCornerRadius, 18f)
            barAlpha = it.getInt(R.styleable.SummaryGoalView_barAlpha, 128)
            distanceText = it.getString(R.styleable.SummaryGoalView_tvDistance)
                ?: "本周跑步18千米，距离目标仅差2千米"
            daysText = it.getString(R.styleable.SummaryGoalView_tvDays)
                ?: "本周跑步3天，距离目标还差两天"
            textSize = it.getDimension(R.styleable.SummaryGoalView_textSize, 12f)
            barHeight = it.getDimension(R.styleable.SummaryGoalView_barHeight, 12f)
            it.recycle()
        }
        // init paints
        barStrokePaint.style = Paint.Style.STROKE
        barStrokePaint.strokeWidth = strokeWidth
        barStrokePaint.strokeJoin = Paint.Join.ROUND
        barFillPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = true
    }

    /**
     * The total must be non-zero: a zero total makes value / total infinite or NaN. A value above
     * the total widens the fill past the outline, so 15 of 12 gives 125% of the width.
     */
    private fun drawBar(
        value: Float, total: Float, color: Int,
        l: Float, r: Float, t: Float, b: Float,
        canvas: Canvas
    ) {
        rect.set(l, t, r, b)
        barStrokePaint.color = color
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barStrokePaint)

        barFillPaint.color = color
        barFillPaint.alpha = barAlpha
        // Example: 8.1 of 12 is 0.675, so a 400 px bar fills 270 px from its left edge.
        rect.right = l + (r - l) * (value / total)
        canvas.drawRect(rect, barFillPaint)
        val percent = "${CommonUtils.formatDecimal(value / total * 100)}%"
        // The label sits half a text size in from the bar's left edge. Its baseline centres the
        // text height in the bar: with a 40 px bar and 12 px text, it lands 14 px above the
        // bottom.
        drawText(
            percent, color, textSize / 2f + rect.left,
            rect.bottom - (rect.height() - textSize) / 2f,
            canvas
        )
    }

    /**
     * `t` is used as a baseline and raised by half the font descent.
     */
    private fun drawText(text: String, color: Int, l: Float, t: Float, canvas: Canvas) {
        val fontMetrics = textPaint.fontMetrics
        textPaint.color = color
        canvas.drawText(
            text, l, t - fontMetrics.descent / 2f,
            textPaint
        )
    }

    override fun onDraw(canvas: Canvas) {
        val l = paddingLeft + strokeWidth / 2f
        val r = width - paddingRight - strokeWidth / 2f
        val bottom = height - paddingBottom
        // text & bar for distance
        val gapDvD = bottom - strokeWidth / 2f - (barHeight + gap + textSize) * 2 -
                strokeWidth / 2f - paddingTop
        drawText(distanceText, distanceColor, l, paddingTop + textSize, canvas)
        // Top of the distance bar: the first label's baseline plus the gap.
        var t = paddingTop + textSize + gap
        drawBar(distance, distanceTotal, distanceColor, l, r, t, t + barHeight, canvas)
        // text & bar for days
        drawText(daysText, daysColor, l, t + barHeight + gapDvD + textSize, canvas)
        // Moves to the days bar: past the distance bar, the free space, the second label and the
        // gap.
        t += barHeight + gapDvD + textSize + gap
        drawBar(days.toFloat(), daysTotal.toFloat(), daysColor, l, r, t, t + barHeight, canvas)
    }
}
