/*
 * Shows one week summary row in the diary list. Its views are looked up once, at construction.
 * Taps go to a separate WeekSummaryClickListener. Long taps open the same delete menu as record
 * rows, and after confirmation the WeekSummary stored in itemView.tag is handed to a
 * DeleteWeekSummaryTask on CommonUtils.executor.
 */
package app.diary.list

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.WeekSummary
import com.sellara.runningdiary.ui.views.WeekPointView

class WeekSummaryViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener,
    DialogInterface.OnClickListener, PopupMenu.OnMenuItemClickListener {

    val weekOfYearText: TextView = itemView.findViewById(R.id.txtWeekOfYear)
    val titleText: TextView = itemView.findViewById(R.id.txtTitle)

    val distanceText: TextView = itemView.findViewById(R.id.txtDistance)

    init {
        val otherText: TextView = itemView.findViewById(R.id.txtOther)
    }

    val goalImage: ImageView = itemView.findViewById(R.id.imgGoal)
    val goalText: TextView = itemView.findViewById(R.id.txtGoal)

    val weekPoints: WeekPointView = itemView.findViewById(R.id.weekPoints)

    init {
        // Taps are handled by WeekSummaryClickListener, which receives this holder, not by this
        // class's own onClick.
        itemView.setOnClickListener(WeekSummaryClickListener(this))
        itemView.setOnLongClickListener(this)
    }

    override fun onClick(view: View) {
    }

    override fun onLongClick(v: View): Boolean {
        // The menu is anchored to the week-of-year text, and returning true consumes the long
        // press.
        PopupMenu(v.context, weekOfYearText).apply {
            inflate(R.menu.item_diary)
            setOnMenuItemClickListener(this@WeekSummaryViewHolder)
            show()
        }
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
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
     * Called for OK only. The cast lets a null tag pass, which then does nothing, but a tag of
     * another type throws ClassCastException.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        (itemView.tag as WeekSummary?)?.let { weekSummary ->
            CommonUtils.executor.execute(DeleteWeekSummaryTask(weekSummary, this))
        }
    }

}
