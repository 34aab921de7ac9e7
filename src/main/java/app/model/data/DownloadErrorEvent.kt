package app.model.data

/**
 * A failed download: the message's string resource, the server's text and the count the login
 * reported.
 */
data class DownloadErrorEvent(
    val messageId: Int,
    val message: String?,
    val downloadCount: Int
)
