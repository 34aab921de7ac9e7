/*
 * Retry callback that makes PostRecordActivity load more records for the held activity.
 */
package app.track.record

import com.sellara.runningdiary.ui.record.PostRecordActivity

class PostRecordRetry(val activity: PostRecordActivity) : () -> Unit {
    override fun invoke() {
        PostRecordActivity.loadMoreRecords(activity)
    }
}
