package app.model.data

/**
 * Sent for each page of a download: the page's size and the count the login reported.
 */
data class DownloadPageEvent(
    val size: Int,
    val downloadCount: Int
)
