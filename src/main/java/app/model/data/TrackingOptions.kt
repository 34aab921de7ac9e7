package app.model.data

/**
 * isAuto defaults to false, so callers may pass just enabled and timestamp.
 */
data class TrackingOptions(
    val enabled: Boolean,
    val timestamp: Long,
    val isAuto: Boolean = false
)
