/*
 * Stand-in for the krop crop view, which no registry here serves: only the members this app
 * calls, written from its callers. It shows the bitmap under a frame of the aspect f:g, lets the
 * image be dragged under the frame, and returns the part inside the frame.
 */
package com.fenrozo.android.krop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class KropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The frame's aspect: f wide to g high. */
    var f = 1
    var g = 1

    val imageView = CropImageView(context)
    val overlayView = OverlayView(context)

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setBitmap(bitmap: Bitmap?) {
        imageView.bitmap = bitmap
        imageView.e()
    }

    /** The frame, centred with a margin, in view coordinates. */
    fun frame(): RectF {
        val margin = min(width, height) * 0.05f
        val w = width - 2 * margin
        val h = height - 2 * margin
        val scale = min(w / f, h / g)
        val fw = f * scale
        val fh = g * scale
        return RectF((width - fw) / 2, (height - fh) / 2, (width + fw) / 2, (height + fh) / 2)
    }

    /** The bitmap inside the frame, or null without a bitmap. */
    fun getCroppedBitmap(): Bitmap? {
        val bitmap = imageView.bitmap ?: return null
        val inverse = Matrix()
        imageView.imageMatrix.invert(inverse)
        val rect = frame()
        inverse.mapRect(rect)
        val left = max(0, rect.left.roundToInt())
        val top = max(0, rect.top.roundToInt())
        val right = min(bitmap.width, rect.right.roundToInt())
        val bottom = min(bitmap.height, rect.bottom.roundToInt())
        if (right <= left || bottom <= top) return null
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        imageView.e()
    }

    inner class CropImageView(context: Context) : AppCompatImageView(context) {
        var bitmap: Bitmap? = null

        /** Zoom on top of the scale that makes the image cover the frame. */
        var D = 1f
        private var dx = 0f
        private var dy = 0f
        private var lastX = 0f
        private var lastY = 0f

        init {
            scaleType = ScaleType.MATRIX
        }

        /** Shows the bitmap covering the frame, centred, then moved by the drag so far. */
        fun e() {
            val b = bitmap
            setImageBitmap(b)
            if (b == null || this@KropView.width == 0) return
            val frame = frame()
            val scale = max(frame.width() / b.width, frame.height() / b.height) * D
            val m = Matrix()
            m.setScale(scale, scale)
            val maxDx = max(0f, (b.width * scale - frame.width()) / 2)
            val maxDy = max(0f, (b.height * scale - frame.height()) / 2)
            dx = dx.coerceIn(-maxDx, maxDx)
            dy = dy.coerceIn(-maxDy, maxDy)
            m.postTranslate(frame.centerX() - b.width * scale / 2 + dx, frame.centerY() - b.height * scale / 2 + dy)
            imageMatrix = m
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    dx += event.x - lastX
                    dy += event.y - lastY
                    lastX = event.x
                    lastY = event.y
                    e()
                }
            }
            return true
        }
    }

    inner class OverlayView(context: Context) : View(context) {
        private val shade = Paint().apply { color = Color.argb(136, 0, 0, 0) }
        private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 2 * resources.displayMetrics.density
        }

        override fun onDraw(canvas: Canvas) {
            val frame = frame()
            val path = Path()
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            path.addRect(frame, Path.Direction.CW)
            canvas.drawPath(path, shade)
            canvas.drawRect(frame, border)
        }
    }
}
