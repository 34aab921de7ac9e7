/*
 * Draws a rounded, shadowed card behind a ConstraintLayout's children, inset by the view's
 * padding. Attributes read once in init set up a shadow paint and a fill paint that share one
 * CornerPathEffect. dispatchDraw rebuilds the rectangular outline only while pathReady is false,
 * which onSizeChanged resets, then paints the shadow, the fill and finally the children.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.Styleables

class FakeCardConstraintLayout @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG; the paints take the public color and radius field values only
   * in init.
   */
  val shadowPaint = Paint(1)
  val fillPaint = Paint(1)
  private var pathReady = false
  private val path = Path()
  var shadowColor = 0
  var fillColor = 0
  var shadowRadius = 0f
  var cornerRadius = 0f

  override fun dispatchDraw(canvas: Canvas) {
    // The path is built from the size and padding at the first draw after each size change.
    if (!pathReady) {
      pathReady = true
      path.rewind()
      val width: Float = getWidth().toFloat()
      val paddingLeft: Float = getPaddingLeft().toFloat()
      val paddingTop: Float = getPaddingTop().toFloat()
      val paddingRight: Float = getPaddingRight().toFloat()
      val paddingBottom: Float = getPaddingBottom().toFloat()
      val height: Float = getHeight().toFloat()

      // The outline is a plain rectangle over the padded area, for example x from 16 to 184 for
      // width 200 and padding 16; the paints' CornerPathEffect rounds its corners when it is
      // drawn.
      path.moveTo(paddingLeft + 0f, paddingTop + 0f)
      path.lineTo(width + 0f - paddingRight, paddingTop + 0f)
      path.lineTo(width + 0f - paddingRight, height + 0f - paddingBottom)
      path.lineTo(paddingLeft + 0f, height + 0f - paddingBottom)
      path.close()
    }
    // Shadow first, then fill over it, so only the blurred rim outside the outline stays visible;
    // children draw last, on top.
    canvas.drawPath(path, shadowPaint)
    canvas.drawPath(path, fillPaint)
    super.dispatchDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Forces the next dispatchDraw to rebuild the outline for the new size.
    pathReady = false
  }

  init {
    val typedArray =
      context.obtainStyledAttributes(attrs, Styleables.FakeCardConstraintLayout)
    shadowColor = typedArray.getColor(3, Color.GRAY)
    fillColor = typedArray.getColor(1, Color.WHITE)
    shadowRadius = typedArray.getDimension(4, 0f)
    typedArray.getInt(2, 0)
    cornerRadius = typedArray.getDimension(0, 0f)
    typedArray.recycle()
    shadowPaint.pathEffect = CornerPathEffect(cornerRadius)
    shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
    shadowPaint.color = shadowColor
    shadowPaint.style = Paint.Style.FILL
    shadowPaint.strokeWidth = shadowRadius
    fillPaint.pathEffect = shadowPaint.pathEffect
    fillPaint.style = Paint.Style.FILL
    fillPaint.clearShadowLayer()
    fillPaint.color = fillColor
  }
}
