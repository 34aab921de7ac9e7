package app.track.record

import android.view.View
import com.sellara.runningdiary.model.PostRecordVm
import com.sellara.runningdiary.ui.record.PostRecordActivity

/**
 * Passed to PostRecordAdapter as onItemClick, called with the item view and its bound record.
 */
class PostRecordItemClick(val activity: PostRecordActivity) : Function2<View, PostRecordVm, Unit> {
    // Clicking a record item has no effect.
    override fun invoke(view: View, vm: PostRecordVm) {
    }
}
