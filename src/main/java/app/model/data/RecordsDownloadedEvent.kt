package app.model.data

/**
 * Sent when a download ends: the records received and the count the login reported.
 */
data class RecordsDownloadedEvent(
    val total: Int,
    val downloadCount: Int
)
