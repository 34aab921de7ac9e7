/*
 * Draws a primary and a secondary string side by side with one shared Paint. The secondary starts
 * a configurable gap after the primary's measured ink width. Texts, colours, sizes, boldness and
 * the gap come from styled attributes in init. onMeasure sizes the view to fit both strings, and
 * onDraw aligns them at the bottom.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.util.Styleables
import kotlin.math.roundToInt

class DoubleTextView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private val textBounds: Rect = Rect(0, 0, 0, 0)
    private var gap = 1f
    private var primaryTextSize = 25f
    private var secondaryTextSize = 20f
    var primaryTextColor = Color.BLACK
    var secondaryTextColor = Color.BLUE
    var primaryText = "1"
    var secondaryText = "2"
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var boldPrimary = false

    init {
        context.obtainStyledAttributes(attrs, Styleables.DoubleTextView).apply {
            primaryText = getString(1) ?: primaryText
            primaryTextColor = getColor(2, primaryTextColor)
            primaryTextSize = getDimension(3, primaryTextSize)
            secondaryText = getString(4) ?: secondaryText
            secondaryTextColor = getColor(5, secondaryTextColor)
            secondaryTextSize = getDimension(6, secondaryTextSize)
            boldPrimary = getBoolean(0, false)
            gap = getDimension(7, gap)
            recycle()
        }
    }

    // writing text to canvas
    override fun onDraw(canvas: Canvas) {
        // The shared paint is reset for boldness, size and colour before each string, because
        // onMeasure and the previous string leave it changed.
        paint.isFakeBoldText = boldPrimary
        paint.textSize = primaryTextSize
        paint.color = primaryTextColor
        paint.getTextBounds(primaryText, 0, primaryText.length, textBounds)
        val primaryWidth = (textBounds.right - textBounds.left).toFloat()
        // Subtracting bounds.bottom puts the lowest drawn pixel, not the baseline, on the bottom
        // padding edge, so a string with descenders sits higher.
        canvas.drawText(
            primaryText,
            paddingLeft.toFloat(),
            (height - textBounds.bottom - paddingBottom).toFloat(), paint
        )

        paint.textSize = secondaryTextSize
        paint.isFakeBoldText = false
        paint.color = secondaryTextColor
        paint.getTextBounds(secondaryText, 0, secondaryText.length, textBounds)
        canvas.drawText(
            secondaryText,
            primaryWidth + gap + paddingLeft,
            (height - textBounds.bottom - paddingBottom).toFloat(), paint
        )
    }

    /**
     * Sizes come only from text ink bounds, the gap and padding; the measure specs are ignored.
     * For example, widths 40 and 30, a gap of 1 and padding of 4 on each side give a width of 79.
     * Setting the public text fields does not remeasure or redraw the view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        paint.textSize = primaryTextSize
        paint.getTextBounds(primaryText, 0, primaryText.length, textBounds)
        val primaryWidth = textBounds.right - textBounds.left
        val primaryHeight = textBounds.bottom - textBounds.top

        paint.textSize = secondaryTextSize
        paint.getTextBounds(secondaryText, 0, secondaryText.length, textBounds)
        val secondaryWidth = textBounds.right - textBounds.left
        val secondaryHeight = textBounds.bottom - textBounds.top

        val viewWidth = (primaryWidth + secondaryWidth + gap + paddingLeft + paddingRight).roundToInt()
        val viewHeight = kotlin.math.max(primaryHeight, secondaryHeight) + paddingBottom + paddingTop
        setMeasuredDimension(viewWidth, viewHeight)
    }
}
