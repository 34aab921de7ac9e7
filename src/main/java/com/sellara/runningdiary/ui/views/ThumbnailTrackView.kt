/*
 * Draws a stored track as a small preview fitted to the view's padded area: rounded solid strokes
 * for each line, a dashed bridge between consecutive lines, and optional start and end markers.
 * setTrack copies protobuf points into lines, and the first onDraw for that track scales and
 * centres those same arrays in place. With useCache on, the fitted lines go into a companion map
 * shared by all instances and keyed by trackId, so later setTrack calls for that id reuse them and
 * skip the geometry work.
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
import android.view.View
import app.util.CommonUtils
import app.util.Styleables
import app.track.TrackGeometry
import com.sellara.runningdiary.model.PTrack2d
import app.track.x
import app.track.y
import java.util.LinkedList

class ThumbnailTrackView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0, 0) {

    companion object {
        /**
         * Values are already fitted and centred, so a cached track keeps the coordinates fitted to
         * the viewport of whichever view drew it first.
         */
        private val cache = HashMap<Long, ArrayList<ArrayList<DoubleArray>>>(100)
    }

    var trackId: Long = 0

    var scale = -1.0

    val haloColor = Color.WHITE

    var startColor = Color.parseColor("#00BB2C")
    var endColor = Color.parseColor("#00BB2C")
    var lineColor = Color.parseColor("#00BB2C")
    var mStrokeWidth = 8.25f

    var lines: ArrayList<ArrayList<DoubleArray>> = ArrayList<ArrayList<DoubleArray>>(5)

    var useCache = true

    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val bridgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val linePaths = ArrayList<Path>(5)
    /**
     * Paths from the previous draw are rewound and parked here so onDraw reuses them instead of
     * allocating each frame.
     */
    private val pathPool = LinkedList<Path>()
    private val markerPoint = PointF(0f, 0f)
    private val bridgePath = Path()

    var showMarkers: Boolean
    var markerRadius: Float
    var haloRadius: Float

    init {
        val a = context.obtainStyledAttributes(attrs, Styleables.ThumbnailTrackView)

        // Attribute indices within the ThumbnailTrackView styleable
        startColor = a.getColor(6, startColor)
        endColor = a.getColor(1, endColor)
        lineColor = a.getColor(2, lineColor)
        mStrokeWidth = a.getDimension(3, mStrokeWidth)
        useCache = a.getBoolean(7, true)
        showMarkers = a.getBoolean(0, true)
        markerRadius = a.getDimension(5, 9f)
        haloRadius = a.getDimension(4, 13.5f)
        a.recycle()

        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = mStrokeWidth
        linePaint.color = lineColor
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.pathEffect = CornerPathEffect(CommonUtils.dipIntToPx(20, context))
        CommonUtils.viewDipToPx(1.75f, this)

        bridgePaint.style = Paint.Style.STROKE
        bridgePaint.strokeWidth = mStrokeWidth
        bridgePaint.color = CommonUtils.withAlpha(lineColor, 0.7f);
        bridgePaint.strokeJoin = Paint.Join.ROUND
        bridgePaint.strokeCap = Paint.Cap.ROUND
        // The bridge is stroked as 7 px dashes with 15 px gaps, at the same width as the track
        // lines.
        bridgePaint.pathEffect = DashPathEffect(floatArrayOf(7f, 15f), 0f)

        markerPaint.color = startColor
        markerPaint.style = Paint.Style.FILL
    }

    private fun getViewPort(): RectF {
        return RectF(0f + paddingLeft,
                0f + paddingTop,
                width.toFloat() - paddingRight,
                height.toFloat() - paddingBottom)
    }

    private fun getPath(): Path {
        return if (pathPool.isEmpty()) Path() else pathPool.poll()
    }

    private fun getCenterPoint(): PointF {
        val vp = getViewPort()
        return PointF((vp.right - vp.left) / 2f, (vp.bottom - vp.top) / 2f)
    }

    /**
     * The halo goes down first and the marker on top, so the default radii leave a 4.5 px white
     * ring; a radius of zero or less skips that circle.
     */
    fun drawMarker(canvas: Canvas, point: PointF, color: Int) {
        if (haloRadius > 0f) {
            markerPaint.color = haloColor
            canvas.drawCircle(point.x, point.y, haloRadius, markerPaint)
        }

        if (markerRadius > 0f) {
            markerPaint.color = color
            canvas.drawCircle(point.x, point.y, markerRadius, markerPaint)
        }
    }

    /**
     * A cache hit ignores proto and reuses the fitted lines; otherwise raw coordinates are copied
     * and fitting is left to onDraw.
     */
    fun setTrack(proto: PTrack2d.Track2d, trackId: Long) {
        this.trackId = trackId
        if (useCache && cache.containsKey(trackId)) {
            lines = cache[this.trackId]!!
            this.invalidate()
            return
        }

        System.currentTimeMillis()

        lines = ArrayList<ArrayList<DoubleArray>>(proto.linesCount)

        for (pl in proto.linesList) {
            val pts = ArrayList<DoubleArray>(pl.pointsCount)
            for (p in pl.pointsList) {
                pts.add(doubleArrayOf(p.x.toDouble(), p.y.toDouble()))
            }
            lines.add(pts)
        }

        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (lines.isEmpty() || lines[0].isEmpty()) {
            return
        }

        if (!useCache || !cache.containsKey(this.trackId)) {
            scale = TrackGeometry.scaleFactor(TrackGeometry.computeBounds(lines), getViewPort())
            TrackGeometry.scaleTrack(lines, scale)
            // Bounds are measured again after scaling so the shift centres the scaled shape.
            val tb = TrackGeometry.computeBounds(lines)

            // Compute shift
            val vp = getViewPort()
            // E.g. viewport centre (100, 50) and scaled bounds centre (80, 60) give dx 20 and dy
            // -10.
            val dx = vp.centerX() - tb.centerX()
            val dy = vp.centerY() - tb.centerY()

            for (ln in lines) {
                for (c in ln) {
                    c.x = c.x + dx
                    c.y = c.y + dy
                }
            }

            if (useCache) {
                cache[this.trackId] = lines
            }

        }

        for (path in linePaths) {
            path.rewind()
            pathPool.offer(path)
        }
        linePaths.clear()

        bridgePath.rewind()

        // The bridge gets a moveTo at each line's last point and, for every line after the first,
        // a lineTo at its first point, so each dash run joins one line's end to the next line's
        // start.
        for (ln in lines) {
            val path = getPath()
            var idx = 0
            for(c in ln) {
                val x = c.x.toFloat()
                val y = c.y.toFloat()

                if (idx == 0) {
                    path.moveTo(x, y)

                    if (lines.indexOf(ln) != 0) {
                        bridgePath.lineTo(x, y)
                    }

                } else {
                    path.lineTo(x, y)

                    // A single-point line never reaches here, so the next bridge segment starts
                    // from an earlier line's end.
                    if (idx == ln.size - 1) {
                        bridgePath.moveTo(x, y)
                    }
                }
                ++idx
            }

            linePaths.add(path)
        }

        for (path in linePaths) {
            canvas.drawPath(path, linePaint)
        }

        canvas.drawPath(bridgePath, bridgePaint)

        if (!showMarkers) return

        // Start is the first point of the first line, end the last point of the last line;
        // markerPoint is reused for both.
        val s = lines.firstOrNull()?.firstOrNull()
        val e = lines.lastOrNull()?.lastOrNull()

        if (s != null) {
            markerPoint.x = (s.x).toFloat()
            markerPoint.y = (s.y).toFloat()
            drawMarker(canvas, markerPoint, startColor)
        }

        if (e != null) {
            markerPoint.x = (e.x).toFloat()
            markerPoint.y = (e.y).toFloat()
            drawMarker(canvas, markerPoint, endColor)
        }

    }

}
