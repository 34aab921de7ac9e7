/*
 * Geometry helpers for track drawing, where a track is a list of segments and each segment is a
 * list of points. computeBounds yields the RectD that scaleFactor compares with a float target
 * rect. scaleTrack then divides every point in place. simplifyTrack builds a new list with one
 * simplified list per segment. The intersection helpers work on float points.
 */
package app.track

import android.graphics.RectF
import com.sellara.runningdiary.model.RectD
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max

/**
 * 轨迹几何算法工具类。
 * 包含轨迹坐标缩放、边界计算、线段相交检测以及路线简化等功能。
 */
object TrackGeometry {

    /**
     * 计算轨迹的边界矩形。
     *
     * @param track 轨迹点列表
     * @return 轨迹的边界 RectD
     * @throws Exception 若第一段轨迹无数据点
     */
    fun computeBounds(track: ArrayList<ArrayList<DoubleArray>>): RectD {
        // Only the first point of the first segment seeds the bounds. An empty first segment
        // throws even if later segments have points, while empty later segments are simply
        // skipped.
        val firstPoint = track.firstOrNull()?.firstOrNull()
            ?: throw Exception("没有数据点")

        var minX = firstPoint.x
        var minY = firstPoint.y
        var maxX = firstPoint.x
        var maxY = firstPoint.y

        for (segment in track) {
            for (point in segment) {
                if (point.x < minX) {
                    minX = point.x
                }
                if (point.y < minY) {
                    minY = point.y
                }
                if (point.x > maxX) {
                    maxX = point.x
                }
                if (point.y > maxY) {
                    maxY = point.y
                }
            }
        }

        // Example: points (1,5) and (3,2) give minX 1, minY 2, maxX 3, maxY 5, passed in that
        // order.
        return RectD(minX, minY, maxX, maxY)
    }

    /**
     * 计算两条直线的交点坐标。
     *
     * @param l1p1 第一条线的起点
     * @param l1p2 第一条线的终点
     * @param l2p1 第二条线的起点
     * @param l2p2 第二条线的终点
     * @return 交点坐标 (x, y)；若两线平行或重合则返回 null
     */
    fun lineIntersection(l1p1: FloatArray, l1p2: FloatArray, l2p1: FloatArray, l2p2: FloatArray): FloatArray? {
        // Each line is put in the form a*x + b*y = c.
        val a1 = l1p1.y - l1p2.y
        val b1 = l1p2.x - l1p1.x
        val c1 = a1 * l1p1.x + b1 * l1p1.y

        val a2 = l2p1.y - l2p2.y
        val b2 = l2p2.x - l2p1.x
        val c2 = a2 * l2p1.x + b2 * l2p1.y

        // d is the determinant; near zero means parallel or coincident lines. Otherwise Cramer's
        // rule applies. Example: (0,0)-(2,2) and (0,2)-(2,0) give d = -8, c1 = 0, c2 = 4, so x = 1
        // and y = 1. The point is on the infinite lines and may fall outside the segments.
        val d = a1 * b2 - a2 * b1
        return if (abs(d) < 1e-5) {
            null
        } else {
            val x = -b1 / d * c2 + b2 / d * c1
            val y = a1 / d * c2 + -a2 / d * c1
            floatArrayOf(x, y)
        }
    }

    /**
     * 将轨迹点坐标除以缩放因子，直接修改原轨迹。
     *
     * @param track 轨迹点列表
     * @param factor 缩放因子
     */
    fun scaleTrack(track: ArrayList<ArrayList<DoubleArray>>, factor: Double) {
        // Changes the caller's points in place. A factor of 0 gives infinities or NaN, not an
        // exception.
        for (segment in track) {
            for (point in segment) {
                point.x = point.x / factor
                point.y = point.y / factor
            }
        }
    }

    /**
     * 根据原始边界与目标边界计算合适的缩放因子。
     *
     * @param from 原始边界
     * @param to 目标边界
     * @return 缩放比例
     */
    fun scaleFactor(from: RectD, to: RectF): Double {
        val srcW = from.right - from.left
        val dctW = to.right - to.left
        val srcH = from.bottom - from.top
        val dctH = to.bottom - to.top
        // The larger ratio makes both sides fit. Example: a 200x100 source and a 100x100 target
        // give max(2, 1) = 2, so the scaled track is 100x50.
        return max(srcW / dctW, srcH / dctH)
    }

    /**
     * 简化轨迹点，减少冗余路点。
     *
     * @param track 原始轨迹点
     * @param epsilon 传给简化算法的参数
     * @return 简化后的轨迹点列表
     */
    fun simplifyTrack(track: ArrayList<ArrayList<DoubleArray>>, epsilon: Double): ArrayList<ArrayList<DoubleArray>> {
        val simplifiedRes = ArrayList<ArrayList<DoubleArray>>(track.size)
        for (i in track.indices) {
            val step = track[i]
            // Segment order and count are kept. size/5 is only an initial capacity.
            val res = ArrayList<DoubleArray>(step.size / 5)
            step.simplifyInto(epsilon, res)
            simplifiedRes.add(res)
        }
        return simplifiedRes
    }

    /**
     * 判断两线段是否相交。
     *
     * @param l1p1 线段 1 起点
     * @param l1p2 线段 1 终点
     * @param l2p1 线段 2 起点
     * @param l2p2 线段 2 终点
     * @return 是否相交
     */
    fun segmentsIntersect(l1p1: FloatArray, l1p2: FloatArray, l2p1: FloatArray, l2p2: FloatArray): Boolean {
        // Despite the names, these are plain endpoints; maxOf and minOf order them for the
        // bounding-box rejection below.
        val minx1 = l1p1.x
        val maxx1 = l1p2.x
        val minx2 = l2p1.x
        val maxx2 = l2p2.x

        val miny1 = l1p1.y
        val maxy1 = l1p2.y
        val miny2 = l2p1.y
        val maxy2 = l2p2.y

        if (maxOf(minx1, maxx1) < minOf(minx2, maxx2)) return false
        if (maxOf(miny1, maxy1) < minOf(miny2, maxy2)) return false
        if (maxOf(minx2, maxx2) < minOf(minx1, maxx1)) return false
        if (maxOf(miny2, maxy2) < minOf(miny1, maxy1)) return false

        val p1p2_x = l1p2.x - l1p1.x
        val p1p2_y = l1p2.y - l1p1.y
        val p1p3_x = l2p1.x - l1p1.x
        val p1p3_y = l2p1.y - l1p1.y
        val p1p4_x = l2p2.x - l1p1.x
        val p1p4_y = l2p2.y - l1p1.y
        // The two endpoints of segment 2 are tested against segment 1's line. If their cross
        // products have the same sign, both endpoints are on one side and there is no crossing. A
        // zero product, from touching or collinear points, passes.
        if ((p1p3_x * p1p2_y - p1p3_y * p1p2_x) * (p1p4_x * p1p2_y - p1p4_y * p1p2_x) > 0f) return false

        val p2p3_x = l2p2.x - l2p1.x
        val p2p3_y = l2p2.y - l2p1.y
        val p2p4_x = l1p1.x - l2p1.x
        val p2p4_y = l1p1.y - l2p1.y
        val p2p1_x = l1p2.x - l2p1.x
        val p2p1_y = l1p2.y - l2p1.y
        // The same side test with the roles swapped. Segments that only touch at an endpoint count
        // as intersecting.
        if ((p2p4_x * p2p3_y - p2p4_y * p2p3_x) * (p2p1_x * p2p3_y - p2p1_y * p2p3_x) > 0f) return false

        return true
    }
}
