package app.track

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot

/** A track point is a DoubleArray (or FloatArray on screen): x (latitude) at 0, y (longitude) at 1. */
var DoubleArray.x: Double
    get() = this[0]
    set(value) {
        this[0] = value
    }

var DoubleArray.y: Double
    get() = this[1]
    set(value) {
        this[1] = value
    }

var FloatArray.x: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

var FloatArray.y: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }

/** Metres in a degree of latitude. */
private const val METRES_PER_DEGREE = 111_320.0

/**
 * [simplifyInto] for latitude/longitude points with a tolerance in [metres], measured on a flat
 * projection around the line's first point.
 */
fun reducePoints(points: List<DoubleArray>, metres: Double, out: MutableList<DoubleArray>) {
    if (points.isEmpty()) return
    points.simplifyInto(metres, out, METRES_PER_DEGREE, METRES_PER_DEGREE * cos(Math.toRadians(points[0].x)))
}

/**
 * Douglas–Peucker: adds to [out] the points of this line that keep it within [epsilon] of the
 * original, in the points' own units times [xScale] and [yScale]; the first and last points
 * always stay.
 */
fun List<DoubleArray>.simplifyInto(epsilon: Double, out: MutableList<DoubleArray>, xScale: Double = 1.0, yScale: Double = 1.0) {
    if (size < 3) {
        out.addAll(this)
        return
    }
    val keep = BooleanArray(size)
    keep[0] = true
    keep[size - 1] = true
    val stack = ArrayDeque<IntArray>()
    stack.addLast(intArrayOf(0, size - 1))
    while (stack.isNotEmpty()) {
        val (first, last) = stack.removeLast()
        var farthest = -1
        var farthestDistance = epsilon
        for (i in first + 1 until last) {
            val d = distanceToSegment(this[i], this[first], this[last], xScale, yScale)
            if (d > farthestDistance) {
                farthest = i
                farthestDistance = d
            }
        }
        if (farthest >= 0) {
            keep[farthest] = true
            stack.addLast(intArrayOf(first, farthest))
            stack.addLast(intArrayOf(farthest, last))
        }
    }
    for (i in indices) if (keep[i]) out.add(this[i])
}

private fun distanceToSegment(p: DoubleArray, a: DoubleArray, b: DoubleArray, xScale: Double, yScale: Double): Double {
    val dx = (b.x - a.x) * xScale
    val dy = (b.y - a.y) * yScale
    val px = (p.x - a.x) * xScale
    val py = (p.y - a.y) * yScale
    val length = hypot(dx, dy)
    if (length == 0.0) return hypot(px, py)
    return abs(dy * px - dx * py) / length
}
