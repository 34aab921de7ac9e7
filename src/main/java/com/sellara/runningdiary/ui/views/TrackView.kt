/*
 * Shows a list of screen points as a thick rounded polyline that one finger drags and two fingers
 * pinch-zoom. Touch handling moves or scales the FloatArrays in points in place and invalidates;
 * onDraw then rebuilds the paths, breaking the line wherever it leaves a box 30 px larger than the
 * view on every side and ending or restarting it at the border crossing found by clipSegment.
 * touchMode, the pointer ids, downX/downY and prevDistance carry gesture state between events, and
 * all but the secondary id are reset on up or cancel.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.MotionEvent.INVALID_POINTER_ID
import android.view.View
import app.track.TrackGeometry
import app.track.x
import app.track.y
import kotlin.math.sqrt

class TrackView : View {
    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 15f
        linePaint.color = Color.parseColor("#00BB2C")
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.pathEffect = CornerPathEffect(30f)
    }

    var points = ArrayList<FloatArray>(500)

    val paths = ArrayList<Path>(200)

    /**
     * 0 is idle, 1 a one-finger pan, 2 a two-finger pinch.
     */
    var touchMode = 0

    private var primaryPointerId = INVALID_POINTER_ID

    private var secondaryPointerId = INVALID_POINTER_ID

    var downX = 0f
    var downY = 0f

    /**
     * -1 means no pinch distance is known yet, so the next two-finger move only records one.
     */
    var prevDistance = -1f

    fun isOutside(x: Float, y: Float): Boolean {
        // The 30 px margin matches clipSegment's default overdraw, so outside points lie beyond
        // the same border that clipSegment tests.
        return x > width + 30f || y > height + 30f || x < 0f - 30f || y < 0f - 30f
    }

    override fun onDraw(canvas: Canvas) {
        if (points.isEmpty()) return

        paths.clear()

        var path = Path()
        var lastX = points[0].x
        var lastY = points[0].y
        var isDrawing = !isOutside(lastX, lastY)

        if (isDrawing) {
            paths.add(path)
            path.moveTo(lastX, lastY)
        }

        for (i in 1 until points.size) {
            val x = points[i].x
            val y = points[i].y

            if (isDrawing) {
                // Drawing status
                if (isOutside(x, y)) {
                    // E.g. in a 100x100 view, stepping from (50, 50) to (200, 50) crosses the
                    // right border at (130, 50), which ends the stroke; without a crossing the
                    // outside point itself is used.
                    val borderCross = clipSegment(this, lastX, lastY, x, y)

                    if (borderCross != null) {
                        path.lineTo(borderCross.x, borderCross.y)
                    } else {
                        path.lineTo(x, y)
                    }

                    isDrawing = false

                } else {
                    path.lineTo(x, y)

                }

            } else {
                // Break status
                if (!isOutside(x, y)) {
                    // Start line
                    path = Path()
                    paths.add(path)

                    // Re-entering starts a fresh path at the border crossing, or at the previous
                    // outside point if none is found; a step between two outside points draws
                    // nothing.
                    val borderCross = clipSegment(this, lastX, lastY, x, y)

                    if (borderCross != null) {
                        path.moveTo(borderCross.x, borderCross.y)
                    } else {
                        path.moveTo(lastX, lastY)
                    }

                    path.lineTo(x, y)

                    isDrawing = true
                }
            }

            lastX = points[i].x
            lastY = points[i].y
        }

        for (pth in paths) {
            canvas.drawPath(pth, linePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        Log.i("actions", event.action.toString())

        if (event.action == MotionEvent.ACTION_DOWN) {
            touchMode = 1
            primaryPointerId = event.getPointerId(0)
            downX = event.getX(0)
            downY = event.getY(0)
        }

        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            touchMode = 2
            // Takes the id at index 1, so the pinch uses the first two pointers by index.
            secondaryPointerId = event.getPointerId(1)
        }

        if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            prevDistance = -1f
            // The finger that stays down pans on from where it is.
            touchMode = 1
            // Only indices 0 and 1 are considered; the remaining finger's position becomes the pan
            // origin so the next move does not jump.
            val staying = if (event.actionIndex == 0) 1 else 0
            primaryPointerId = event.getPointerId(staying)
            downX = event.getX(staying)
            downY = event.getY(staying)
        }

        if (event.action == MotionEvent.ACTION_MOVE) {

            if (touchMode == 2) {
                val pindex0 = event.findPointerIndex(primaryPointerId)
                if (pindex0 == -1) {
                    return true
                }

                val p0x = event.getX(pindex0)
                val p0y = event.getY(pindex0)

                val pindex1 = event.findPointerIndex(secondaryPointerId)
                if (pindex1 == -1) {
                    return true
                }

                val p1x = event.getX(pindex1)
                val p1y = event.getY(pindex1)

                val p0 = floatArrayOf(p0x, p0y)
                val p1 = floatArrayOf(p1x, p1y)

                val center = FloatArray(2)
                center[0] = (p0.x + p1.x) / 2f
                center[1] = (p0.y + p1.y) / 2f

                val distance = sqrt((p0x - p1x) * (p0x - p1x) + (p0y - p1y) * (p0y - p1y))

                if (prevDistance != -1f) {
                    // Points scale about the fingers' midpoint by the distance ratio; e.g. 100 to
                    // 120 gives 1.2, moving a point 50 px right of the midpoint to 60 px.
                    val scale = distance / prevDistance

                    for (s in points) {
                        s.x = center.x + (s.x - center.x) * scale
                        s.y = center.y + (s.y - center.y) * scale
                    }

                    invalidate()
                }

                prevDistance = distance

                return true
            }

            val pindex0 = event.findPointerIndex(primaryPointerId)
            if (pindex0 == -1) {
                return true
            }

            // Each move applies the change since the last handled event and then advances
            // downX/downY; e.g. (10, 10) to (15, 12) shifts every point by (5, 2).
            val dx = event.getX(pindex0) - downX
            val dy = event.getY(pindex0) - downY

            for (s in points) {
                s.x += dx
                s.y += dy
            }

            downX = event.getX(pindex0)
            downY = event.getY(pindex0)

            invalidate()

        }

        // secondaryPointerId is not reset here; the next pointer down replaces it.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            downX = 0f
            downY = 0f
            primaryPointerId = INVALID_POINTER_ID
            touchMode = 0
            prevDistance = -1f
        }

        return true
    }

    /**
     * The caller's arrays are stored, not copied, so panning and zooming also change them.
     */
    fun setPoints(points: List<FloatArray>) {
        this.points.clear()
        this.points.addAll(points)
        invalidate()
    }

    companion object {
        /**
         * Returns the crossing of segment (ox, oy)-(x, y) with the view border grown by overdraw,
         * or null; edges are tested top, right, bottom, left and the first hit wins.
         */
        fun clipSegment(v: TrackView, ox: Float, oy: Float, x: Float, y: Float, overdraw: Float = 30f): FloatArray? {

            val x1 = floatArrayOf(0f - overdraw, 0f - overdraw)
            val x2 = floatArrayOf(v.width + overdraw, 0f - overdraw)
            val x3 = floatArrayOf(v.width + overdraw, v.height + overdraw)
            val x4 = floatArrayOf(0f - overdraw, v.height + overdraw)

            val o = floatArrayOf(ox, oy)
            val t = floatArrayOf(x, y)

            return when {
                TrackGeometry.segmentsIntersect(o, t, x1, x2) -> TrackGeometry.lineIntersection(o, t, x1, x2)
                TrackGeometry.segmentsIntersect(o, t, x2, x3) -> TrackGeometry.lineIntersection(o, t, x2, x3)
                TrackGeometry.segmentsIntersect(o, t, x4, x3) -> TrackGeometry.lineIntersection(o, t, x4, x3)
                TrackGeometry.segmentsIntersect(o, t, x1, x4) -> TrackGeometry.lineIntersection(o, t, x1, x4)
                else -> null
            }

        }

    }
}
