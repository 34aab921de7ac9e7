package app.track.record

import com.sellara.runningdiary.ui.record.PostRecordActivity

/**
 * Loads the next page of the feed when the list is scrolled to its end, the same call as
 * PostRecordRetry.
 */
class PostRecordLoadMore(val activity: PostRecordActivity) : () -> Unit {
    override fun invoke() {
        PostRecordActivity.loadMoreRecords(activity)
    }
}
