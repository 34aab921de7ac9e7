package app.model.data

/**
 * Sent when an upload ends: the records tried and how many of them failed.
 */
data class RecordsUploadedEvent(
    val total: Int,
    val failed: Int
)
