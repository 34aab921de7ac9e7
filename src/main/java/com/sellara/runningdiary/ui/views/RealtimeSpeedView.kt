/*
 * Draws a right-aligned step chart of the values in data, with the newest value at the right edge
 * and older values stepping left every pointSpacing pixels. Styled attributes set the line color,
 * stroke, spacing, corner radius and glow in init. onDraw scales each value against the data
 * maximum, builds a stepped outline path and reuses it to make a translucent filled area down to
 * the bottom edge. Callers fill data and then request a redraw.
 */
package com.sellara.runningdiary.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.util.Styleables
import app.util.getPixelSize

class RealtimeSpeedView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
  private var shadowRadius = getPixelSize(4)
  private var lineColor = Color.BLUE
  private var strokeWidth = getPixelSize(2)


  private var cornerRadius = 0.0f

  private val linePath = Path()
  private val fillPath = Path()
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  var pointSpacing = getPixelSize(6)
  /**
   * The last element is the newest sample and is drawn at the right edge.
   */
  val data = ArrayList<Float>(10)

  init {
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.RealtimeSpeedView)
    // attribute indices into the RealtimeSpeedView styleable
    lineColor = typedArray.getColor(0, lineColor)
    strokeWidth = typedArray.getDimension(4, strokeWidth)
    pointSpacing = typedArray.getDimension(3, pointSpacing)
    cornerRadius = typedArray.getDimension(1, cornerRadius)
    shadowRadius = typedArray.getDimension(2, shadowRadius)
    typedArray.recycle()
    fillPaint.color = lineColor
    fillPaint.style = Paint.Style.FILL
    // Fill shares the line color at alpha 0x40, so the area under the curve stays faint.
    fillPaint.alpha = 0x40
    linePaint.color = lineColor
    linePaint.style = Paint.Style.STROKE

    linePaint.strokeWidth = strokeWidth
    linePaint.setShadowLayer(shadowRadius, 0f, 0f, lineColor)
    linePaint.strokeJoin = Paint.Join.ROUND
    val radiusEffect = CornerPathEffect(cornerRadius)
    linePaint.pathEffect = radiusEffect

    fillPaint.strokeJoin = Paint.Join.ROUND
    fillPaint.pathEffect = radiusEffect
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    if (data.isEmpty()) {
      return
    }
    fillPath.reset()
    linePath.reset()
    val viewWidth = width.toFloat()
    val maxDataValue = data.max()
    // The top limit adds the glow radius so the peak line's shadow is not cut off.
    var yTopLimit = strokeWidth / 2 + shadowRadius
    val yBottomLimit = strokeWidth / 2
    val maxAvailableHeight = height.toFloat() - yTopLimit - yBottomLimit
    var xStart = 0F
    var dataIndex = data.size - 1
    var pointIndex = 0
    while (dataIndex > -1) {
      val dataValue = data[dataIndex--]
      // Each sample takes one pointSpacing-wide step leftward from the right edge.
      xStart = viewWidth - (pointIndex++) * pointSpacing
      val y =
        height - ((dataValue / maxDataValue)) * maxAvailableHeight - yBottomLimit
      // Clamping keeps every point between the glow-safe top limit and the bottom edge.
      val yTop = y.coerceAtLeast(yTopLimit).coerceAtMost(height.toFloat())
      if (pointIndex == 1) {
        linePath.moveTo(xStart, yTop)
      } else {
        linePath.lineTo(xStart, yTop)
      }
      // A horizontal run to the next x turns the line into flat steps instead of slopes.
      linePath.lineTo(xStart - pointSpacing, yTop)
      // Stops once the left edge is reached, so older samples beyond the view are skipped.
      if (xStart <= 0) {
        break
      }
    }
    // When the samples run out before the left edge, the line drops to the baseline and runs along
    // it to x 0.
    if (xStart > 0) {
      linePath.lineTo(xStart - pointSpacing, height.toFloat() - yBottomLimit)
      linePath.lineTo(0F, height.toFloat() - yBottomLimit)
    }
    fillPath.addPath(linePath)
    // From the line's last point, the path goes down to the bottom corners and closes back to its
    // start, forming the area under the line.
    fillPath.lineTo(0F, height.toFloat())
    fillPath.lineTo(viewWidth, height.toFloat())
    fillPath.close()
    canvas.drawPath(fillPath, fillPaint)
    canvas.drawPath(linePath, linePaint)
  }
}
