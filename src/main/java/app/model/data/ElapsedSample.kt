package app.model.data

/**
 * Value class, where equals and hashCode cover both count and duration.
 */
data class ElapsedSample(
    val count: Int,
    val duration: Int
)
