package app.model.data

/**
 * Integer dimensions, compared by value on both width and height.
 */
data class SizeInt(
    val width: Int,
    val height: Int
)
