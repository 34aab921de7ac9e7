package app.model.data

/**
 * Value class, where equals and hashCode cover both seconds and duration.
 */
data class ElapsedSample(
    val seconds: Int,
    val duration: Int
)
