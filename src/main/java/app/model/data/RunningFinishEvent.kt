package app.model.data

/**
 * saveFailed defaults to false, so callers may pass just tooShort and recordId.
 */
data class RunningFinishEvent(
    val tooShort: Boolean,
    val recordId: Long,
    val saveFailed: Boolean = false
)
