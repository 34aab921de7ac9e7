/*
 * Draws a table of distance splits: a title row with distance and time headings, then one
 * horizontal bar per entry in data, whose length grows with the entry's seconds. Colours, sizes,
 * column positions and heading text come from styled attributes in init, and onDraw reuses the
 * paints built there. onMeasure derives the height from the number of entries. Nothing observes
 * data, so callers that change it must request a new layout and a redraw.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils
import app.util.Styleables
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.PTrack
import kotlin.math.roundToInt

class DistanceTimeView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    var mainColor: Int = Color.parseColor("#FF40C4FF")
    var barWidth: Float = 72f
    var space: Float = 12f
    var textSize: Float = 42f
    val bgPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val bgAlphaPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textTimePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textFinalPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val titlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Entries in drawing order. The last entry, if its distance has a fractional part, is drawn as
     * a leftover-metres row instead of a bar.
     */
    val data: ArrayList<PTrack.DistanceAndTime> = ArrayList(10)
    var barRadius: Float = 0f
    /**
     * Scratch rect reused for every text measurement in onDraw.
     */
    var bounds: Rect = Rect()
    private var distanceColumnX: Float = 0f
    private var timeColumnX: Float = 100f
    /**
     * One bar height plus a space above and below.
     */
    val titleHeight: Float
        get() = barWidth + space * 2

    var distanceText: String = "km"
    var timeText: String = "Duration"

    init {
        context.obtainStyledAttributes(attrs, Styleables.DistanceTimeView).apply {
            mainColor = getColor(4, mainColor)
            barWidth = getDimension(1, barWidth)
            space = getDimension(5, space)
            textSize = getDimension(6, textSize)
            barRadius = getDimension(0, barRadius)
            distanceColumnX =
                getDimension(3, distanceColumnX)
            timeColumnX = getDimension(8, timeColumnX)
            distanceText = getString(2) ?: distanceText
            timeText = getString(7) ?: timeText
            recycle()
        }

        bgPaint.apply {
            color = mainColor
            style = Paint.Style.FILL
        }
        bgAlphaPaint.apply {
            color = CommonUtils.withAlpha(mainColor, 0.25f)
            style = Paint.Style.FILL
        }
        textPaint.apply {
            color = resources.getColor(R.color.white)
            textSize = this@DistanceTimeView.textSize
            isFakeBoldText = true
        }
        textTimePaint.apply {
            color = resources.getColor(R.color.white)
            textSize = this@DistanceTimeView.textSize
        }
        textFinalPaint.apply {
            color = mainColor
            textSize = this@DistanceTimeView.textSize
        }
        titlePaint.apply {
            color = resources.getColor(R.color.chart_title)
            textSize = this@DistanceTimeView.textSize
            isFakeBoldText = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (data.isEmpty()) {
            return
        }
        val maxTime: Float = data.maxOf { it.seconds }.toFloat()
        // Bars never get shorter than barOffset, so they stay behind the text columns; the rest of
        // the width is shared out in proportion to time. With width 1000, timeColumnX 100 and
        // barWidth 72, barOffset is 280, and an entry with half the longest time ends at 280 + 720
        // × 0.5 = 640.
        val barOffset = barWidth * 2.5 + timeColumnX

        // draw the titles
        titlePaint.getTextBounds(distanceText, 0, distanceText.length, bounds)
        // Space left above and below the heading ink within the title band. Subtracting it from
        // titleHeight places the baseline so the text is centred vertically.
        val textYPos = (titleHeight - (bounds.bottom - bounds.top)) / 2f
        titlePaint.isFakeBoldText = true
        canvas.drawText(distanceText, distanceColumnX, titleHeight - textYPos, titlePaint)
        titlePaint.isFakeBoldText = false
        canvas.drawText(timeText, timeColumnX, titleHeight - textYPos, titlePaint)
        // draw the bars and the texts
        for ((i, bar) in data.withIndex()) {
            // Row i is barWidth tall and starts after the title band plus i rows of barWidth and
            // space.
            val top = (barWidth + space) * i + titleHeight
            val bottom = titleHeight + ((space + barWidth) * i + barWidth)
            // Metres beyond the whole kilometres, e.g. 5.3 gives 300.
            val extra = (bar.distance % 1 * 1000).roundToInt()
            // A last entry with leftover metres gets a full-width translucent row labelled with
            // the metres, minutes and seconds. The loop then breaks, so no ordinary bar or texts
            // are drawn for it.
            val lefts = if (i == data.size - 1 && extra != 0) {
                // the last bar which draw the rest of data
                val min = bar.seconds / 60
                val sec = bar.seconds % 60

                val text = resources.getString(R.string.last_meters, extra, min, sec)
                textFinalPaint.getTextBounds(text, 0, text.length, bounds)
                val textYPos = (barWidth - (bounds.bottom - bounds.top)) / 2f

                canvas.drawRoundRect(0f, top, width.toFloat(), bottom, barRadius, barRadius, bgAlphaPaint)
                canvas.drawText(text, distanceColumnX, bottom - textYPos - (space / 2), textFinalPaint)

                break
            } else {
                ((width - barOffset) * (bar.seconds / maxTime) + barOffset).toFloat()
            }

            canvas.drawRoundRect(0f, top, lefts, bottom, barRadius, barRadius, bgPaint)
            // Whole distances print without decimals (5.0 becomes "5"), others with one decimal
            // (5.5 stays "5.5").
            val text = String.format(if (bar.distance % 1f == 0f) "%.0f" else "%.1f", bar.distance)
            textPaint.getTextBounds(text, 0, text.length, bounds)
            val textYPos = (barWidth - (bounds.bottom - bounds.top)) / 2f
            canvas.drawText(text, distanceColumnX, bottom - textYPos, textPaint)
            canvas.drawText(CommonUtils.formatDuration(bar.seconds), timeColumnX, bottom - textYPos, textTimePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each row takes barWidth plus space, and the gap after the last row is dropped. Three
        // entries with barWidth 72 and space 12 give 3 × 84 + 96 − 12 = 336.
        val height = ((barWidth + space) * data.size + titleHeight - space).roundToInt()
        // The height is zero only when barWidth plus space is zero, and then the height spec's
        // size is used. The width always comes from the spec.
        val destHeight = if (height == 0) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            height
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), destHeight)
    }
}
