/*
 * Draws seven circles of the same size in a row, each filled with the active or inactive colour
 * according to one bit of flags, with bit 0 for the leftmost. onMeasure derives the circle
 * diameter from the height minus vertical padding, then sizes the width to fit seven circles and
 * six spacings. onDraw uses that diameter, so drawing relies on a measure pass having run first.
 */
package com.sellara.runningdiary.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils
import app.util.Styleables
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

// 宽度根据高度计算
@SuppressLint("ViewConstructor")
class WeekPointView
constructor(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
  // 每一位对应一个圆点是否高亮
  var flags = 0
  private var cellSize = 0
  private val defaultSize = CommonUtils.instance.viewDipToPx(16f, this).toInt()
  private var spacing = CommonUtils.instance.viewDipToPx(1f, this)
  val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  var data = ArrayList<Int>()

  private var activeColor = Color.GREEN
  private var inactiveColor = Color.LTGRAY

  init {
    val mTypedArray = context.obtainStyledAttributes(attrs, Styleables.WeekPointView)
    spacing = mTypedArray.getDimension(2, spacing)
    activeColor = mTypedArray.getColor(0, activeColor)
    inactiveColor =
      mTypedArray.getColor(1, inactiveColor)
    mTypedArray.recycle()

    paint.color = activeColor
    paint.style = Paint.Style.FILL

    val array = arrayOf(0, 2, 5, 6)
    this.data.addAll(array.asList())
  }

  override fun onDraw(canvas: Canvas) {
    val radius = cellSize / 2f
    val leftX = (paddingLeft + 0).toFloat()
    val centerY = (paddingTop + radius).toFloat()

    for (index in 0..6) {
      val centerX = (leftX + cellSize * index + radius + spacing * index)
      // Mask for this circle, 2 to the power index; e.g. flags 5 (binary 101) lights circles 0 and
      // 2.
      val tmp = 2.0.pow(index.toDouble()).toInt()
      if ((flags and tmp) == tmp) {
        paint.color = activeColor
      } else {
        paint.color = inactiveColor
      }
      canvas.drawCircle(centerX, centerY, radius, paint)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // 计算当前view的大小
    // 令viewHeight等于修饰符+高度
    val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
    val size = MeasureSpec.getSize(heightMeasureSpec)
    val viewHeight = when (modeHeight) {
      // Height is capped at 16dp under AT_MOST, taken as given under EXACTLY, and set to 16dp
      // otherwise.
      MeasureSpec.AT_MOST -> min(defaultSize, size)
      MeasureSpec.EXACTLY -> size
      else -> defaultSize
    }
    cellSize = viewHeight - paddingTop - paddingBottom

    val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    // e.g. 16px circles with 1px spacing and no padding need 16 * 7 + 1 * 6 = 118px.
    val suggestedWidth =
      paddingLeft + (cellSize * 7 + spacing * 6).roundToInt() + paddingRight
    val viewWidth = when (modeWidth) {
      MeasureSpec.AT_MOST -> min(suggestedWidth, widthSize)
      MeasureSpec.EXACTLY -> widthSize
      else -> suggestedWidth
    }
    setMeasuredDimension(viewWidth, viewHeight)
  }
}
