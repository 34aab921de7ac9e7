package com.sellara.runningdiary.model

/** A rectangle in double precision, as android.graphics.RectF is in float. */
class RectD(var left: Double, var top: Double, var right: Double, var bottom: Double) {
    fun centerX() = (left + right) / 2

    fun centerY() = (top + bottom) / 2

    fun width() = right - left

    fun height() = bottom - top
}
