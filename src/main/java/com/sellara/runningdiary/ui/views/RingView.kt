/*
 * Draws a circular progress ring: a full translucent track circle with a gradient arc on top whose
 * sweep follows `progress`. The init block reads the colours, the starting progress and the stroke
 * width from XML attributes, then configures both paints. After that, assigning `progress` is the
 * only thing that triggers a redraw.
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

import androidx.annotation.Keep

import com.sellara.runningdiary.R

import app.util.Styleables

/**
 * Custom View: ring.
 */
@Suppress("UNUSED")
class RingView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    @Keep
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var startColor = Color.parseColor("#E91E63")
    var endColor = Color.parseColor("#2196F3")

    init {
        // Defaults fall back to the property initializers, and the typed array is recycled once
        // all values are read.
        context.obtainStyledAttributes(attrs, Styleables.RingView).let {
            startColor = it.getColor(R.styleable.RingView_startSideColor, startColor)
            endColor = it.getColor(R.styleable.RingView_endSideColor, endColor)
            progress = it.getFloat(R.styleable.RingView_progress, progress)
            progressPaint.strokeWidth = it.getDimension(R.styleable.RingView_stroke, 10f)
            it.recycle()
        }
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        // The shader is built once from the colours as they stand after init, so later assignments
        // to startColor or endColor do not change the drawn arc. The gradient spans (0,0) to
        // (100,100) pixels and mirrors beyond that, so larger rings repeat the colour band.
        progressPaint.shader = LinearGradient(
            0f, 0f, 100f, 100f, startColor, endColor, Shader.TileMode.MIRROR
        )
        trackPaint.strokeWidth = progressPaint.strokeWidth
        trackPaint.color = resources.getColor(R.color.white_20_alpha)
        trackPaint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        // Degrees of sweep: 25 gives 90, and 100 gives a full 360.
        val arc = 3.6f * progress
        // Inset by half the stroke, which is drawn centred on the bounds.
        val half = progressPaint.strokeWidth / 2
        val l = paddingLeft + half
        val t = paddingTop + half
        val r = width - paddingRight - half
        val b = height - paddingBottom - half
        canvas.drawArc(l, t, r, b, 0f, 360f, false, trackPaint)
        // Starts at -90 degrees (top of the circle) and sweeps clockwise, over the track drawn
        // just before it.
        canvas.drawArc(l, t, r, b, -90f, arc, false, progressPaint)
    }
}
