/*
 * Draws a ring whose size and start angle both move with `progress`. The ring is inset from the
 * padding by an amount that grows with progress, so it shrinks as progress rises. Its gradient arc
 * also starts further clockwise as progress rises. The colours and starting progress come from XML
 * attributes, while the stroke is a fixed 3.75dp shared by the arc and the track.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.sellara.runningdiary.R

import app.util.CommonUtils
import app.util.Styleables

/**
 * 显示开始或停止的自定义 View。
 * Custom View: ring.
 */
class StopRingView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val paintBg = Paint(Paint.ANTI_ALIAS_FLAG)
    var startColor = Color.parseColor("#E91E63")
    var endColor = Color.parseColor("#2196F3")
    /**
     * Read once from resources; onDraw subtracts it from the height to scale the inset.
     */
    val min = resources.getDimension(R.dimen.img_pause_bg_size)

    init {
        context.obtainStyledAttributes(attrs, Styleables.StopRingView).let {
            startColor = it.getColor(R.styleable.StopRingView_startSideColor, startColor)
            endColor = it.getColor(R.styleable.StopRingView_endSideColor, endColor)
            progress = it.getFloat(R.styleable.StopRingView_progress, progress)
            it.recycle()
        }
        paint.strokeWidth = CommonUtils.dipToPx(3.75f, context)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        val rx = resources.getDimension(R.dimen.stop_ring_length)
        // The gradient spans from the origin to stop_ring_length on both axes and mirrors beyond
        // it. Like the colours, it is fixed at construction.
        paint.shader = LinearGradient(
            0f, 0f, rx, rx, startColor, endColor, Shader.TileMode.MIRROR
        )
        paintBg.strokeWidth = paint.strokeWidth
        paintBg.color = resources.getColor(R.color.white_20_alpha)
        paintBg.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        // Reads the property once so every value below uses the same progress.
        val progress = progress
        // The inset grows linearly with progress. With a height of 200 and min of 80, it is
        // (200-80)/3 = 40 at progress 100 and 20 at progress 50, added to the padding on every
        // side.
        val r = (height - min) / 3 * (progress / 100)
        val arc = 3.6f * progress
        val l = paddingLeft + r
        val t = paddingTop + r
        val rr = width.toFloat() - paddingRight - r
        val b = height.toFloat() - paddingBottom - r
        canvas.drawArc(l, t, rr, b, 0f, 360f, false, paintBg)
        // The start angle is progress - 60. At progress 50 the arc starts at -10 degrees and
        // sweeps 180; at 100 it starts at 40 and sweeps 360.
        canvas.drawArc(l, t, rr, b, progress - 100 + 40f, arc, false, paint)
    }
}
