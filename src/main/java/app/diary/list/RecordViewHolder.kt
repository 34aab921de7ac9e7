/*
 * Binds one Record to a diary list row and handles taps on that row. bind stores the record in
 * itemView.tag, and the click, long-click and dialog callbacks read it back from there, so bind
 * must run before any of them. A tap opens DetailActivity for the record's id. A long tap shows a
 * menu whose delete entry asks for confirmation and then hands a DeleteRecordTask to
 * CommonUtils.executor.
 */
package app.diary.list

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.Debug
import com.sellara.runningdiary.model.PTrack2d
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.views.DoubleTextView
import com.sellara.runningdiary.ui.views.ThumbnailTrackView

/**
 * When clickable is false the row gets no tap or long-tap listener and only displays data.
 */
class RecordViewHolder(
        itemView: View, clickable: Boolean
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * A row layout has either the plain distance text or the DoubleTextView, so both are nullable
     * and each is updated only if present.
     */
    val distanceText: TextView? = itemView.findViewById(R.id.txtDistance)
    val distanceDoubleText: DoubleTextView? = itemView.findViewById(R.id.dtvDistance)

    val paceText: TextView? = itemView.findViewById(R.id.txtPace)
    val calorieText: TextView = itemView.findViewById(R.id.txtCalorie)
    val durationText: TextView = itemView.findViewById(R.id.txtDuration)
    val timeText: TextView = itemView.findViewById(R.id.txtTime)
    val thumbnailTrack: ThumbnailTrackView = itemView.findViewById(R.id.track)

    init {
        if (clickable) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }
    }

    fun bind(record: Record, smallMode: Boolean) {
        itemView.tag = record

        // distance is divided by 1000 and labelled km, so 1500 shows as formatDecimal(1.5) km;
        // calorie below is divided by 1000 the same way for kcal.
        distanceText?.text = CommonUtils.formatDecimal(record.distance / 1000) + " km"
        distanceDoubleText?.apply {
            primaryText = CommonUtils.formatDecimal(record.distance / 1000)
            requestLayout()
        }
        paceText?.text = CommonUtils.formatPace(record.pace.toInt())
        durationText.text = CommonUtils.formatDuration(record.timeTaken)
        timeText.text = CommonUtils.formatDateTime(record.startTime)
        calorieText.text = CommonUtils.formatNumber(record.calorie / 1000) + " " + itemView.resources.getString(R.string.kcal)

        if (record.thumb != null) {
            thumbnailTrack.visibility = View.VISIBLE
            // The track is parsed from the thumb bytes on every bind, and the record id goes to
            // the view with it.
            val track2d = PTrack2d.Track2d.parseFrom(record.thumb)
            thumbnailTrack.setTrack(track2d, record.id)

            // debug mode
            if (Debug.showPointSize) {
                val byteSize = record.thumb!!.size
                // Counts the points across all lines of the track, to log them beside the byte
                // size in kilobytes.
                var size = 0
                for (line in track2d.linesList) {
                    for (point in line.pointsList) {
                        size++
                    }
                }

                val pointSize = "${size} : ${CommonUtils.formatDecimal(byteSize / 1024f)}k"
                Log.i("RunningDiaryLog", pointSize)
                timeText.text = "${timeText.text} | $pointSize"
            }
        } else if (!smallMode){
            thumbnailTrack.visibility = View.INVISIBLE
        }
    }

    override fun onClick(view: View) {
        val context = view.context
        val id = (view.tag as Record).id
        Intent(context, DetailActivity::class.java).run {
            putExtra("id", id)
            context.startActivity(this)
        }
    }

    /**
     * Anchors the popup to whichever distance view the layout has; returning true consumes the
     * long press.
     */
    override fun onLongClick(v: View): Boolean {
        if (distanceText != null) {
            PopupMenu(v.context, distanceText).apply {
                inflate(R.menu.item_diary)
                setOnMenuItemClickListener(this@RecordViewHolder)
                show()
            }
        } else {
            PopupMenu(v.context, distanceDoubleText!!).apply {
                inflate(R.menu.item_diary)
                setOnMenuItemClickListener(this@RecordViewHolder)
                show()
            }
        }
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only the delete entry acts, though true is returned for every item.
        if (item.itemId == R.id.action_delete) {
            androidx.appcompat.app.AlertDialog.Builder(itemView.context).setTitle(R.string.delete)
                    .setIcon(R.drawable.ic_round_delete_outline_24)
                    .setMessage(R.string.sure_to_delete)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show()
        }
        return true
    }

    /**
     * Runs only for OK, since cancel has no listener; a row without a Record tag does nothing.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        (itemView.tag as? Record)?.let { record ->
            CommonUtils.executor.execute(DeleteRecordTask(record, this))
        }
    }

    companion object {

        const val TYPE_RECORD = 0

    }

}
