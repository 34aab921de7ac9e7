/*
 * Turns track segments of coordinate pairs into a drawing that fills the view. setTrack projects
 * and rotates every point into new arrays, and fitTrack scales them with TrackGeometry, simplifies
 * them, centers them and optionally shifts them left before invalidating. onDraw then strokes each
 * segment, joins the end of one segment to the start of the next with a dashed line, and marks the
 * first and last points. Path objects move between usedPaths and pathPool so that redraws reuse
 * them.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import app.util.CommonUtils
import app.util.getPixelSize
import app.util.logInfo
import app.util.Styleables
import app.track.TrackGeometry
import com.sellara.runningdiary.model.RectD
import app.track.x
import app.track.y
import java.util.LinkedList
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.tan

/**
 * 固定轨迹视图：把轨迹做墨卡托投影并旋转后，缩放、平移到视图内绘制，并在首尾点绘制标记
 */
class FixedTrackView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : View(context, attrs, 0, 0) {
  /**
   * Read only inside fitTrack, so it must be set before the fit runs to take effect.
   */
  var moveToLeft: Boolean = false
  private var showMarkers: Boolean = true

  /**
   * Stays -1 until the first fit stores the TrackGeometry scale factor.
   */
  private var scale = -1.0
  var scrollContainer: View? = null
  private var dotRadius = 0f
  private var haloRadius = 0f
  private var strokeWidth = 15f
  private var shadowRadius = 0f
  private var startColor: Int = Color.parseColor("#00BB2C")
  private var lineColor: Int = Color.parseColor("#00BB2C")
  private var endColor: Int = Color.parseColor("#00BB2C")

  private val haloColor = Color.WHITE

  // 跑迹的 核心画笔
  private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  // markers 画笔
  private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  // 已经被占用的 Paths
  private val usedPaths = ArrayList<Path>(5)

  // Used Paths 通过 连接池的到 new Path 的的消耗
  private val pathPool = LinkedList<Path>()

  // 临时使用的占位点
  val tempPoint = PointF(0f, 0f)

  // 虚线路径
  val virtualPath = Path()

  /**
   * Null until fitTrack runs and again after detaching; each inner list is one segment in view
   * coordinates.
   */
  private var trackPaths: ArrayList<ArrayList<DoubleArray>>? = null

  fun setTrack(arrayTrack: ArrayList<ArrayList<DoubleArray>>) {
    // 如果第一个点就没了，表示点全没了
    val firstList = arrayTrack.firstOrNull() ?: return
    // Returns quietly when the first segment or its first point is missing; later empty segments
    // pass through.
    firstList.firstOrNull() ?: return

    val time = System.currentTimeMillis()

    // 创建空壳 path
    val starterPaths = ArrayList<ArrayList<DoubleArray>>(arrayTrack.size)

    // 开始新的轨迹的处理
    val bounds: RectD = TrackGeometry.computeBounds(arrayTrack)

    // 中心点
    val centerPoint = doubleArrayOf(bounds!!.centerX(), bounds!!.centerY())


    // New arrays receive the projected points, so the caller's lists are left unchanged.
    for (srcPaths in arrayTrack) {
      // 空壳
      val dstPaths = ArrayList<DoubleArray>(srcPaths.size)

      for (src in srcPaths) {

        // 墨卡托投影
        val x = src.x
        val y = src.y

        val doubleArray = DoubleArray(2)
        // x goes through the logarithmic Mercator formula and y is scaled linearly, each with its
        // own constant.
        doubleArray[0] = ln(tan((90 + x) * Math.PI / 360.0)) / (Math.PI / 180.0) * 20037508.34789 / 180.0
        doubleArray[1] = y * 20037508.342789 / 180.0
        dstPaths.add(doubleArray)
      }

      // At -90 degrees cos is about 0 and sin is -1, so each point maps to (cx + (y - cy), cy - (x
      // - cx)); with center (0, 0), point (1, 2) becomes (2, -1). The pivot comes from the
      // unprojected bounds, but another pivot only adds a shift, which fitTrack removes by
      // recentering.
      val angle = Math.toRadians(-90.0); // -90度转换为弧度

      for (src in dstPaths) {
        val x = src.x
        val y = src.y

        val rotatedX = centerPoint.x + (x - centerPoint.x) * cos(angle) - (y - centerPoint.y) * sin(angle);
        val rotatedY = centerPoint.y + (x - centerPoint.x) * sin(angle) + (y - centerPoint.y) * cos(angle);

        src.x = rotatedX
        src.y = rotatedY
      }

      starterPaths.add(dstPaths)
    }
    logInfo("Fixed Track View 墨卡托 然后 旋转数据用时：${System.currentTimeMillis() - time} MS")


    // 宽高都为 0 时，70ms 后再匹配轨迹，否则直接匹配
    if (height == 0 && width == 0) {
      this.postDelayed({
        fitTrack(starterPaths)
      }, 70L)
    } else {
      this.fitTrack(starterPaths)
    }
  }

  fun fitTrack(starterPaths: ArrayList<ArrayList<DoubleArray>>) {
    val geometry = TrackGeometry
    // 算出 scale
    val bounds = geometry.computeBounds(starterPaths)
    val viewPort = getViewPort()
    scale = geometry.scaleFactor(bounds, viewPort)
    // 根据 scale 放大轨迹
    geometry.scaleTrack(starterPaths, scale)

    // 简化 track
    val half = (strokeWidth / 2)
    // The tolerance is half the stroke width in scaled coordinates, 7.5 for the default 15.
    trackPaths = geometry.simplifyTrack(starterPaths, half.toDouble())

    val scaledBounds = geometry.computeBounds(trackPaths!!)
    // Moves the center of the simplified track's bounds onto the viewport's center.
    val dxCenter: Double = viewPort.centerX() - scaledBounds!!.centerX()
    val dyCenter: Double = viewPort.centerY() - scaledBounds!!.centerY()

    translateTrack(trackPaths!!, dxCenter, dyCenter)

    // Half the horizontal slack: a 200 wide track in a 300 wide viewport spans 50 to 250 when
    // centered, and shifting by -50 makes it span 0 to 200.
    val offsetX = (viewPort.width() - scaledBounds.width()) / 2

    if (moveToLeft) {
      // 向左移动
      translateTrack(trackPaths!!, -offsetX, 0.0)
    }
    // 只有这时候才能正式执行行程的绘制
    invalidate()
  }

  // 按 dx、dy 平移轨迹中的所有点
  private fun translateTrack(container: ArrayList<ArrayList<DoubleArray>>, dx: Double, dy: Double) {
    for (paths in container)
      for (path in paths) {
        // Points are changed in place.
        path.x = path.x + dx
        path.y = path.y + dy
      }
  }

  private fun getPath(): Path {
    // Takes a rewound path from the pool, or allocates one when the pool is empty.
    return (pathPool.poll()
      ?: Path())
  }

  private fun getViewPort(): RectF {
    return RectF(
      0f + paddingLeft, 0f + paddingTop, width.toFloat() - paddingRight,
      height.toFloat() - paddingBottom
    )
  }

  //获取中心点
  private fun getCenterPoint(): PointF {
    val viewPort = getViewPort()
    return PointF(
      (viewPort.right - viewPort.left) / 2, (viewPort.bottom - viewPort.top) / 2
    )
  }

  override fun onDetachedFromWindow() {
    // onDraw later finds trackPaths null and draws nothing until setTrack runs again.
    pathPool.clear()
    usedPaths.clear()

    trackPaths?.forEach { list -> list.clear() }
    trackPaths?.clear()
    trackPaths = null

    logInfo(" Fixed track view onDetachedFromWindow")
    super.onDetachedFromWindow()
  }


  override fun onDraw(canvas: Canvas) {
    val trackPaths = trackPaths
    // Nothing is drawn without a track, or when the first segment has fewer than two points.
    if (trackPaths == null || trackPaths.isEmpty() || trackPaths[0].size <= 1) {
      return
    }

    // 回收已经使用的 path
    for (path in usedPaths) {
      path.rewind()
      pathPool.offer(path)
    }
    Log.i("RunningDiaryLog", "缓冲的Path 有 ：" + pathPool.size + '个')
    usedPaths.clear()
    virtualPath.rewind()


    for (trackPath in trackPaths) {  // 创建需要的 path，

      val path = getPath()
      // create path
      for ((i, point) in trackPath.withIndex()) {
        val x = point.x.toFloat()
        val y = point.y.toFloat()
        if (i == 0) {
          // moveto
          path.moveTo(x, y)
          // Every segment but the first adds a dashed line from the previous segment's end, set by
          // the moveTo below, to its own start; an end at (10, 10) and a next start at (40, 10)
          // give moveTo(10, 10) and then lineTo(40, 10).
          if (trackPaths.indexOf(trackPath) != 0) {
            virtualPath.lineTo(x, y)
          }
        } else {
          path.lineTo(x, y)
          // 为虚拟线路，准备的 moveTo
          if (i == trackPath.size - 1) {
            virtualPath.moveTo(x, y)
          }
        }
      }

      usedPaths.add(path)
    }

    // draw tracks
    usedPaths.forEach { usedPath ->
      canvas.drawPath(usedPath, linePaint)
    }

    // Without markers, the dashed connectors are skipped as well.
    if (!showMarkers) {
      return
    }

    canvas.drawPath(virtualPath, dashPaint)

    // 取第一个 track
    val first = trackPaths.firstOrNull()?.let {
      // 取第一个 point
      it.firstOrNull()
    }
    // 最后的 track
    val end = trackPaths.lastOrNull()?.let {
      // 取最后一个 point
      it.lastOrNull()
    }

    // draw start and stop markers
    if (first != null) {
      tempPoint.x = first.x.toFloat()
      tempPoint.y = first.y.toFloat()
      drawMarker(canvas, tempPoint, startColor)
    }

    // The end marker is drawn after the start marker, so it lies on top when both points coincide.
    if (end != null) {
      tempPoint.x = end.x.toFloat()
      tempPoint.y = end.y.toFloat()

      drawMarker(canvas, tempPoint, endColor)
    }
  }

  private fun drawMarker(canvas: Canvas, point: PointF, color: Int) {
    // Nothing is drawn unless haloRadius is positive; then a white halo is drawn, with the colored
    // dot over it when dotRadius is positive.
    if (haloRadius > 0) {
      markerPaint.color = haloColor
      canvas.drawCircle(point.x, point.y, haloRadius, markerPaint)

      if (dotRadius > 0) {
        markerPaint.color = color
        canvas.drawCircle(point.x, point.y, dotRadius, markerPaint)
      }
    }
  }

  init {

    // Attributes are read by index within Styleables.FixedTrackView, with the field initializers
    // as defaults for the colors and the stroke width.
    val ta = context.obtainStyledAttributes(attrs, Styleables.FixedTrackView)
    endColor = ta.getColor(7, endColor)
    startColor = ta.getColor(1, startColor)
    lineColor = ta.getColor(2, lineColor)
    showMarkers = ta.getBoolean(0, true)
    strokeWidth = ta.getDimension(3, strokeWidth)
    shadowRadius = ta.getDimension(6, 0f)
    dotRadius = ta.getDimension(5, getPixelSize(5).toFloat())
    haloRadius = ta.getDimension(4, getPixelSize(8).toFloat())
    ta.recycle()


    linePaint.apply {
      this.style = Paint.Style.STROKE
      this.strokeWidth = this@FixedTrackView.strokeWidth
      this.color = lineColor
      this.strokeCap = Paint.Cap.ROUND
      this.strokeJoin = Paint.Join.ROUND
      val commonUtils = CommonUtils.instance
      this.pathEffect = CornerPathEffect(commonUtils.dipIntToPx(20, context))
      if (shadowRadius > 0) {
        // The line's glow uses the line color and is added only for a positive shadow radius.
        this.setShadowLayer(shadowRadius, 0f, 0f, lineColor)
      }
    }


    val commonUtils = CommonUtils.instance
    dashPaint.apply {
      this.style = Paint.Style.STROKE
      this.strokeWidth = this@FixedTrackView.strokeWidth
      this.color = commonUtils.withAlpha(lineColor, 0.7f)
      this.strokeCap = Paint.Cap.ROUND
      this.strokeJoin = Paint.Join.ROUND
      // Dashes are 10 on and 18 off, in the line color scaled to an alpha factor of 0.7.
      this.pathEffect = DashPathEffect(floatArrayOf(10f, 18f), 0f)
    }

    // 圆点的笔
    markerPaint.apply {
      this.color = endColor
      this.style = Paint.Style.FILL
      // With the default shadow radius of 0, setShadowLayer removes the shadow layer, so the
      // markers get no glow.
      this.setShadowLayer(shadowRadius, 0f, 0f, Color.WHITE)
    }

  }
}
