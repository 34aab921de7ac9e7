package app.model.data

/**
 * distance is a nullable String, while count and duration are Ints.
 */
data class StatsHeader(
    val count: Int,
    val distance: String?,
    val duration: Int
)
