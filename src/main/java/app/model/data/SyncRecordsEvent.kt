package app.model.data

/**
 * The runs to upload and the runs to download, compared by value.
 */
data class SyncRecordsEvent(
    @JvmField
    val localRecords: Int,
    @JvmField
    val remoteRecords: Int
)
