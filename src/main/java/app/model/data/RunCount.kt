package app.model.data

/**
 * Holds separate run and walk counts.
 */
data class RunCount(val runs: Int, val walks: Int) {
    /**
     * True if either count is positive. For example, RunCount(0, 2) gives true, and zero or
     * negative counts give false.
     */
    fun hasRuns() = runs > 0 || walks > 0
}
