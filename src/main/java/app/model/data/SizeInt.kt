package app.model.data

/**
 * Integer dimensions, compared by value on both width and height.
 */
data class SizeInt(
    @JvmField
    val width: Int,
    @JvmField
    val height: Int
)
