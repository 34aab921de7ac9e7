package app.track

import kotlin.math.abs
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

/**
 * Douglas–Peucker: adds to [out] the points of this line that keep it within [epsilon] (in the
 * points' own units) of the original; the first and last points always stay.
 */
fun List<DoubleArray>.simplifyInto(epsilon: Double, out: MutableList<DoubleArray>) {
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
            val d = distanceToSegment(this[i], this[first], this[last])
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

private fun distanceToSegment(p: DoubleArray, a: DoubleArray, b: DoubleArray): Double {
    val dx = b.x - a.x
    val dy = b.y - a.y
    val length = hypot(dx, dy)
    if (length == 0.0) return hypot(p.x - a.x, p.y - a.y)
    return abs(dy * p.x - dx * p.y + b.x * a.y - b.y * a.x) / length
}
