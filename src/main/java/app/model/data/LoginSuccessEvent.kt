package app.model.data

/**
 * Holds the runs kept here and the runs the account holds on the server.
 */
data class LoginSuccessEvent(val localRecords: Int, val remoteRecords: Int) {
    /**
     * True if either count is positive. For example, LoginSuccessEvent(0, 2) gives true, and zero
     * or negative counts give false.
     */
    fun hasRecords() = localRecords > 0 || remoteRecords > 0
}
