/*
 * Draws the same padded, rounded, shadowed card as FakeCardConstraintLayout, but behind a
 * FrameLayout's children. Here dispatchDraw rebuilds the outline on every draw, the defaults are a
 * shadow radius of 24 and a corner radius of 12 in pixels, and each paint gets its own
 * CornerPathEffect.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout
import app.util.Styleables

class FakeCardView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {
  private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  val path = Path()

  // 阴影颜色
  private var shadowColor: Int =0
  // 背景颜色
  private var fillColor: Int = 0
  // 阴影半径
  private var shadowRadius: Float = 0f
  // 圆角半径
  private var cornerRadius: Float = 0f

  override fun dispatchDraw(canvas: Canvas) {
    // Rewinding keeps the path object and drops its old contours, so each draw uses the current
    // size and padding.
    path.rewind()
    val width: Float = getWidth().toFloat()
    val paddingLeft: Float = getPaddingLeft().toFloat()
    val paddingTop: Float = getPaddingTop().toFloat()
    val paddingRight: Float = getPaddingRight().toFloat()
    val paddingBottom: Float = getPaddingBottom().toFloat()
    val height: Float = getHeight().toFloat()

    path.moveTo(paddingLeft + 0f, paddingTop + 0f)
    path.lineTo(width + 0f - paddingRight, paddingTop + 0f)
    path.lineTo(width + 0f - paddingRight, height + 0f - paddingBottom)
    path.lineTo(paddingLeft + 0f, height + 0f - paddingBottom)
    path.close()

    // shadowPaint 进行阴影绘制，路径
    canvas.drawPath(path, shadowPaint)

    // fillPaint 则是填充内部
    canvas.drawPath(path, fillPaint)

    super.dispatchDraw(canvas)
  }

  init {

    // 读取参数
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.FakeCardView)

    // 阴影颜色
    shadowColor = typedArray.getColor(3, Color.GRAY)
    // 背景颜色
    fillColor = typedArray.getColor(1, Color.WHITE)
    // 阴影半径
    shadowRadius = typedArray.getDimension(4, 24f)
    // 形状
    typedArray.getInt(2, 0)
    // 圆角半径
    cornerRadius = typedArray.getDimension(0, 12f)

    typedArray.recycle()

    shadowPaint.pathEffect = CornerPathEffect(cornerRadius)
    // Zero offsets spread the blur evenly on all sides; it reaches about the radius past the
    // outline, so padding smaller than that lets part of it fall outside the view's bounds.
    shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
    shadowPaint.color = shadowColor
    shadowPaint.style = Paint.Style.FILL
    shadowPaint.strokeWidth = shadowRadius


    fillPaint.pathEffect = CornerPathEffect(cornerRadius)
    fillPaint.style = Paint.Style.FILL
    // The fill carries no shadow and only covers the interior of the shadow paint's shape.
    fillPaint.clearShadowLayer()
    fillPaint.color = fillColor
  }
}
