package app.model.data

/**
 * Has the same shape as Offset2, but is a distinct type the compiler keeps apart.
 */
data class Point2(
    val first: Int,
    val second: Int
)
