/*
 * Lists three map interaction modes: rectangle, circle and free touch.
 */
package com.sellara.runningdiary.model

enum class MapMode {
    Rect,
    Circle,
    FreeTouch
}
