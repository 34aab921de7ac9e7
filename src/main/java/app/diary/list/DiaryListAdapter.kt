/*
 * Feeds a RecyclerView from one mixed list of run records, weekly summaries and a bottom row.
 * getItemViewType maps each item's class to a layout resource id, and onCreateViewHolder inflates
 * that same id and picks the matching holder. onBindViewHolder then fills the holder, binding week
 * summaries inline. The list is held by reference, so changes the caller makes to it show only
 * after the adapter is notified.
 */
package app.diary.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.settings.listeners.AppPrefs
import app.ui.widgets.BottomViewHolder
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.WeekSummary

class DiaryListAdapter constructor(
        private val items: ArrayList<Any>,
        private val onRetryClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is Record -> {
                // The "focusDistance" preference defaults to true and is read on every call, so a
                // change applies to record rows as they are rebound.
                val preferences = AppPrefs.preferences
                if (preferences.getBoolean("focusDistance", true)) R.layout.item_diary_focus_distance else R.layout.item_diary
            }
            is Bottom -> {
                R.layout.item_bottom
            }
            is WeekSummary -> {
                R.layout.item_week_summary
            }
            else -> {
                // Items of any other class get the base view type, which onCreateViewHolder does
                // not map to a holder.
                super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is RecordViewHolder -> {
                holder.bind(item as Record, false)
            }
            is BottomViewHolder -> {
                holder.bind(item as Bottom)
            }
            is WeekSummaryViewHolder -> {
                val item = item as WeekSummary
                with(holder) {
                    // 保存起来，用于click获取
                    itemView.tag = item

                    weekOfYearText.text = item.weekOfYear.toString()
                    titleText.text = itemView.resources.getString(R.string.summary_title,
                            item.weekOfYear, item.year)

                    // Example: a distance of 21000 and a timeTaken of 7200 are passed to
                    // formatDecimal as 21.0 and 2.0.
                    distanceText.text = itemView.resources.getString(R.string.summary_sub_title,
                            CommonUtils.formatDecimal(item.distance / 1000f),
                            CommonUtils.formatDecimal(item.timeTaken / 60f / 60f))

                    if (item.isGoalFinished) {
                        goalImage.visibility = View.VISIBLE
                        goalText.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE rather than GONE keeps the goal views' space, so the row
                        // layout stays the same whether or not the goal was met.
                        goalImage.visibility = View.INVISIBLE
                        goalText.visibility = View.INVISIBLE
                    }

                    weekPoints.flags = item.flags
                    // The flags are assigned straight to the view, so invalidate forces recycled
                    // holders to redraw with the new value.
                    weekPoints.invalidate()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context: Context = parent.context
        val inflater = LayoutInflater.from(context)
        // The view type is itself the layout id, so it is inflated directly without a lookup
        // table.
        val view: View = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_diary, R.layout.item_diary_focus_distance -> RecordViewHolder(view, true)
            R.layout.item_bottom -> BottomViewHolder(view, onRetryClick)
            R.layout.item_week_summary -> {
                WeekSummaryViewHolder(view)
            }
            else -> {
                throw Exception()
            }
        }
    }
}
