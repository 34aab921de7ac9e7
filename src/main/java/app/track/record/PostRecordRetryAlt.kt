package app.track.record

import com.sellara.runningdiary.ui.record.PostRecordActivity

/**
 * Reloads the activity's data, the same call as PostRecordRetry.
 */
class PostRecordRetryAlt(val activity: PostRecordActivity) : () -> Unit {
    override fun invoke() {
        PostRecordActivity.submitRecord(activity)
    }
}
