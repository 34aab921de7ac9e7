/*
 * Collects finger strokes and draws them as thick, rounded, gradient-colored lines. Each
 * touch-down starts a new Path with a circle at the touch point, later move events extend it with
 * line segments, and touch-up closes it with another circle. Every Path is kept in a list, and
 * onDraw strokes them all with one paint that has a pink-to-blue gradient and rounded corners.
 */
package com.sellara.runningdiary.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.CommonUtils

class RandomBoll(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
  /**
   * Changing progress only triggers a redraw.
   */
  var progress: Float = 0f
    set(value) {
      field = value
      invalidate()
    }
  private var touchX = 0f
  private var touchY = 0f
  lateinit var pathNew: Path
  /**
   * Every stroke drawn so far, in touch order, is redrawn on each frame.
   */
  private val paths = ArrayList<Path>()
  val mapPath = Path()
  private lateinit var mPaint: Paint
  private lateinit var paint: Paint
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 15f
    paint.color = Color.BLUE
    paint.strokeCap = Paint.Cap.ROUND
    // Gradient runs diagonally from (100, 100) to (500, 500) and is mirrored beyond that span, so
    // colors bounce back and forth across larger views.
    val gradient = LinearGradient(
      100f,
      100f,
      500f,
      500f,
      Color.parseColor("#E91E63"),
      Color.parseColor("#2196F3"),
      Shader.TileMode.MIRROR
    )

    paint.shader = gradient
    paint.strokeJoin = Paint.Join.ROUND

    val pathEffect1: PathEffect = CornerPathEffect(20f)
    // A dash with zero-length gaps leaves the line unbroken; composed with the corner effect, it
    // rounds the joins between segments.
    val pathEffect2 = DashPathEffect(floatArrayOf(100f, 0f), 0f)
    var pathEffect = ComposePathEffect(pathEffect1, pathEffect2)

    paint.pathEffect = pathEffect


    paint.style = Paint.Style.STROKE

    for (i in paths) {
      canvas.drawPath(i, paint)
    }
  }


  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    touchX = event.x
    touchY = event.y
    // pathNew is only assigned here, so later move and up events extend the stroke begun by the
    // most recent touch-down.
    if (event.action == MotionEvent.ACTION_DOWN) {
      pathNew = Path()
      pathNew.reset()
      pathNew.addCircle(touchX, touchY, 30f, Path.Direction.CW)
      pathNew.moveTo(touchX, touchY)
      paths.add(pathNew)
    }
    // A segment is added only when the x and y coordinates together exceed 20 in magnitude.
    if (Math.abs(touchX + touchY) > 20) {
      pathNew.lineTo(touchX, touchY)
    }
    if (event.action == MotionEvent.ACTION_UP) {
      pathNew.addCircle(touchX, touchY, 30f, Path.Direction.CW)
    }
    refreshMapPath()
    invalidate()
    // Returning true keeps this view receiving the rest of the gesture.
    return true
  }

  fun refreshMapPath() {
    CommonUtils
  }

  init {
    mPaint = Paint()
    mPaint.setARGB(255, 35, 35, 173)
    mPaint.textSize = 59f
    mPaint.style = Paint.Style.STROKE
    mPaint.isAntiAlias = true
    mPaint.strokeWidth = 1f
    paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 15f
    paint.color = Color.BLUE

  }
}
