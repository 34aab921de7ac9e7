/*
 * Draws a dashed horizontal line near the top with a dot, a flag bitmap and a star bitmap above
 * it. Init reads the line width, dash sizes and two colours from attributes. It then tints the
 * flag and star drawables and converts them to bitmaps once. onDraw rebuilds the paths on every
 * pass and places the dot horizontally at progressThisTime / totalThisTime of the padded width.
 * onMeasure sizes the height to the vertical padding plus the line width.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.sellara.runningdiary.R

import app.util.CommonUtils
import app.util.Styleables

import app.util.ceilToInt

/**
 * Custom view.
 */
class ThisTimeGoalView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var colorThisTime = Color.BLACK
    var colorThisWeek = Color.BLACK

    /** 线条宽度 line width */
    var lineWidth = 4.5f

    /** How many pixels separate analog dots */
    var dashSpace = 15f

    /** How long each analog dot is */
    var dashLength = 15f

    /** 当前的运动时长 this time's progress */
    var progressThisTime = 23f

    private var pathLength = 72f // in pixels

    /** 当前运动时长的最大限制 the total time user selected */
    var totalThisTime = 100f

    /** 一周以来已运动的时长 this week's progress */
    var progressThisWeek = 70f

    /** 一周以来每天运动时长限制的总和
     * the max length user selected in this week
     */
    var totalThisWeek = 100f
    private val topPath = Path()
    private val bottomPath = Path()
    /**
     * Holds whichever drawable was loaded last, which is the star after init. onDraw uses its
     * intrinsic height to place the dot.
     */
    private var icon: Drawable
    private val flagBitmap: Bitmap
    private val starBitmap: Bitmap

    init {
        context.obtainStyledAttributes(attrs, Styleables.ThisTimeGoalView).let {
            // The fallback here is 12 px, so the 4.5 initializer only survives if this read is
            // skipped.
            lineWidth = it.getDimension(R.styleable.ThisTimeGoalView_lineWidth, 12f)
            dashSpace = it.getDimension(R.styleable.ThisTimeGoalView_dashSpace, dashSpace)
            dashLength = it.getDimension(R.styleable.ThisTimeGoalView_dashLength, dashLength)
            pathLength = it.getDimension(R.styleable.ThisTimeGoalView_pathLength, pathLength)
            colorThisTime = it.getColor(R.styleable.ThisTimeGoalView_colorThisTime, colorThisTime)
            colorThisWeek = it.getColor(R.styleable.ThisTimeGoalView_colorThisWeek, colorThisWeek)
            it.recycle()
        }
        dashPaint.strokeWidth = lineWidth
        // The dash pattern alternates dashLength on and dashSpace off from phase 0, so the 15/15
        // defaults repeat every 30 px.
        val dash = DashPathEffect(floatArrayOf(dashLength, dashSpace), 0f)
        dashPaint.color = colorThisTime
        dashPaint.style = Paint.Style.STROKE
        dashPaint.pathEffect = dash
        dotPaint.style = Paint.Style.FILL
        // Throws if the drawable cannot be resolved. The tint is applied before conversion so the
        // bitmap carries the colour.
        ContextCompat.getDrawable(context, R.drawable.ic_round_flag_24)!!.let {
            icon = it
            icon.setTint(colorThisTime)
        }
        flagBitmap = icon.toBitmap()
        ContextCompat.getDrawable(context, R.drawable.ic_round_star_13)!!.let {
            icon = it
            icon.setTint(colorThisWeek)
        }
        starBitmap = icon.toBitmap()
    }

    override fun onDraw(canvas: Canvas) {
        val dp2 = CommonUtils.dipToPx(2f, context)
        // rewind clears the path but keeps its storage for reuse on every draw.
        topPath.rewind()
        bottomPath.rewind()
        val dotDv2 = CommonUtils.dipToPx(4f, context)
        val l = paddingTop.toFloat()
        // The line is centred half a stroke below the top padding so the whole stroke stays inside
        // it.
        val top = l + lineWidth / 2
        val bottom = height - paddingBottom - lineWidth / 2
        // The paths start at x = 0, ignoring the left padding, and end at the right padding.
        topPath.moveTo(0f, top)
        topPath.lineTo(width.toFloat() - paddingRight, top)
        bottomPath.moveTo(0f, bottom)
        bottomPath.lineTo(width.toFloat() - paddingRight, bottom)
        // draw path
        dashPaint.color = colorThisTime
        dotPaint.color = colorThisTime
        canvas.drawPath(topPath, dashPaint)
        val xd = width - (paddingLeft + paddingRight).toFloat()
        // Example: a width of 300 with no padding and progress 23 of 100 puts the dot at x = 69. A
        // zero total makes this infinite or NaN.
        val widthThisTime = (progressThisTime / totalThisTime) * xd
        val iconVer = top - (icon.intrinsicHeight / 2)
        canvas.drawCircle(
            widthThisTime, iconVer - (dp2 * 2 / 3), dotDv2, dotPaint
        )
        // The flag is centred at half the padded width regardless of progress, with its bottom 2/3
        // of 2dp above the line.
        canvas.drawBitmap(
            flagBitmap,
            (width - (paddingLeft + paddingRight)) / 2f,
            top - flagBitmap.height - (dp2 * 2 / 3),
            dashPaint
        )
        // The star is pinned to the right edge, less the right padding, its own width and 1dp.
        canvas.drawBitmap(
            starBitmap,
            (width - paddingRight).toFloat() - starBitmap.width
                    - CommonUtils.dipIntToPx(1, context),
            top - starBitmap.height - dp2,
            dashPaint
        )
    }

    /**
     * The height is the vertical padding plus the line width, rounded up: 10 + 10 + 12 gives 32.
     * The icons sit above the line, so they only fit within the top padding. The spec's size is
     * used only when this sum is 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = (paddingBottom + paddingTop + lineWidth).ceilToInt()
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            if (heightSize == 0) MeasureSpec.getSize(heightMeasureSpec) else heightSize
        )
    }
}
