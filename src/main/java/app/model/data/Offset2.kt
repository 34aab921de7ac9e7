package app.model.data

/**
 * Has the same shape as Point2, but is a distinct type the compiler keeps apart.
 */
data class Offset2(
    val x: Int,
    val y: Int
)
