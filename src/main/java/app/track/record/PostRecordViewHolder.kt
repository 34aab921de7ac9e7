/*
 * Holds the views of one post-record row and hands clicks to the callback given by the adapter.
 * onClick passes the row view and the PostRecordVm stored in itemView.tag, which the adapter sets
 * on every bind. onLongClick returns true, so it consumes the long press without doing anything.
 */
package app.track.record

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.PostRecordVm
import com.sellara.runningdiary.ui.views.AvatarView
import com.sellara.runningdiary.ui.views.DoubleTextView
import com.sellara.runningdiary.ui.views.ThumbnailTrackView

class PostRecordViewHolder(view: View, val onItemClick: Function2<View, PostRecordVm, Unit>) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return true
    }
    val nameText: TextView = itemView.findViewById<TextView>(R.id.txtName)
    val distanceText: DoubleTextView = itemView.findViewById<DoubleTextView>(R.id.txtDistance)
    val thumbnailView: ThumbnailTrackView = itemView.findViewById<ThumbnailTrackView>(R.id.track_thumb)
    val avatarView: AvatarView = itemView.findViewById(R.id.avatarView)

    override fun onClick(v: View) {
        // The tag must hold a PostRecordVm; otherwise the cast throws.
        onItemClick(itemView, itemView.tag as PostRecordVm)
    }
}
