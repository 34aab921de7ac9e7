/*
 * Draws a title and two horizontal rounded bars that compare valueTop with valueBottom, each
 * labelled with its own text. Colors, sizes, spacing and the title are read once from the
 * CompareView styleable in init. The public value and text properties are read only at draw time,
 * and changing them does not redraw the view by itself. onDraw lays out the title, top bar and
 * bottom bar from top to bottom and calls drawBar for each, sharing one RectF and one text Paint.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.sellara.runningdiary.R

import kotlin.math.max

class CompareView @JvmOverloads constructor(context: Context, attrs: AttributeSet?)
    : View(context, attrs, 0) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reused by every drawBar call, so drawing allocates no rectangles.
     */
    private var barRect = RectF()
    private var textBounds = Rect()

    var valueTop = 8.1f
    var textTop = "TEST 8.1 F"
    var valueBottom = 5.7f
    var textBottom = "TEST 5.7 F"
    private var colorTop: Int
    private var colorBottom: Int
    private var lightColor: Int

    private var barHeight: Float
    private var cornerRadius: Float
    var titleText: String
    private var labelTextSize: Float
    private var titleTextSize: Float
    private var spacing: Float

    init {
        // Attributes are read by index, so each index must match the attribute order in
        // R.styleable.CompareView. Unset attributes fall back to grey colors and the 18f or 12f
        // dimension defaults.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompareView)
        colorTop = typedArray.getColor(3, Color.GRAY)
        colorBottom = typedArray.getColor(2, Color.GRAY)
        lightColor = typedArray.getColor(1, Color.LTGRAY)
        barHeight = typedArray.getDimension(5, 18f)
        cornerRadius = typedArray.getDimension(4, 18f)
        // A missing title attribute falls back to a fixed default string.
        titleText = typedArray.getString(6) ?: "跑步里程较上周有所增加"
        labelTextSize = typedArray.getDimension(7, 12f)
        titleTextSize = typedArray.getDimension(9, 12f)
        spacing = typedArray.getDimension(0, 12f)
        typedArray.recycle()

        fillPaint.style = Paint.Style.FILL
        textPaint.textSize = labelTextSize
        textPaint.isFakeBoldText = true

        borderPaint.color = lightColor
        borderPaint.alpha = 100
        borderPaint.strokeWidth = 12f
        borderPaint.style = Paint.Style.STROKE
    }

    fun drawBar(color: Int, left: Float, right: Float, top: Float, bottom: Float, canvas: Canvas, text: String) {
        barRect.set(left, top, right, bottom)

        fillPaint.color = color
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillPaint)

        // textPaint is shared with the title, so its color and size are reset for every label.
        textPaint.color = lightColor
        textPaint.textSize = labelTextSize
        val fontMetrics = textPaint.fontMetrics
        // Roughly centres the label vertically. With a 12 px tall bar and 12 px text the offset is
        // 0, and the baseline sits half a descent above the bar bottom.
        val offset = (bottom - top) / 2 - labelTextSize / 2
        // Labels start 20 px inside the bar's left edge and are drawn even when the bar is
        // narrower than the text.
        canvas.drawText(text, left + 20, bottom - fontMetrics.descent / 2 - offset, textPaint)
    }

    override fun onDraw(canvas: Canvas) {
        val left = 0f + paddingLeft
        val right = 0f + width - paddingRight
        val barWidth = right - left
        // Vertical space left between the two bars
        val barGap = 0f + height - paddingBottom - spacing * 2 - barHeight - titleTextSize - 0f - paddingTop

        // The title area ends titleTextSize below the top padding, and subtracting half the
        // descent keeps descenders near that line.
        val titleBottom = paddingTop + titleTextSize
        val title = titleText
        textPaint.textSize = titleTextSize
        val titleFontMetrics = textPaint.fontMetrics
        textPaint.color = colorTop
        textPaint.getTextBounds(title, 0, title.length, textBounds)
        canvas.drawText(title, left, titleBottom - titleFontMetrics.descent / 2, textPaint)

        // The top bar starts barHeight below the title and is spacing tall, and the bottom bar,
        // also spacing tall, follows after barGap. Summing these gives bottomBottom = height -
        // paddingBottom, so the bottom bar ends exactly at the bottom padding.
        val topTop = titleBottom + barHeight
        val topBottom = topTop + spacing
        // The larger value fills the full width and the other is scaled to it. With 8.1 and 5.7,
        // the bottom bar spans about 70%.
        // Two zeros give two empty bars rather than 0 / 0.
        val maxValue = max(valueBottom, valueTop).takeIf { it > 0f } ?: 1f
        val topRight = barWidth * (valueTop / maxValue) + left
        drawBar(colorTop, left, topRight, topTop, topBottom, canvas, textTop)

        val bottomTop = topBottom + barGap
        val bottomBottom = bottomTop + spacing
        // With a 300 px bar width, values 8.1 and 5.7 put the top bar's right edge 300 px from
        // left and the bottom bar's about 211 px from left.
        val bottomRight = barWidth * (valueBottom / maxValue) + left
        drawBar(colorBottom, left, bottomRight, bottomTop, bottomBottom, canvas, textBottom)
    }
}
