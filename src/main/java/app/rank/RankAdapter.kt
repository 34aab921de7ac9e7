/*
 * Binds a mixed list of ranking rows and a Bottom footer item to a RecyclerView. getItemViewType
 * returns a layout resource id, which onCreateViewHolder inflates and maps to RankViewHolder or
 * BottomViewHolder. onBindViewHolder then fills each holder from its item. The adapter reads the
 * caller's list directly and keeps no copy.
 */
package app.rank

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.BottomViewHolder
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.RankingVm

class RankAdapter(
    private val list: ArrayList<Any>,
    onItemClick: ((View, RankingVm) -> Unit)?,
    private val onRetryClick: (() -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 条目点击回调
    private val itemClickListener: ((View, RankingVm) -> Unit)? = onItemClick

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Items that are neither RankingVm nor Bottom get the default type, which onCreateViewHolder
     * rejects by throwing.
     */
    override fun getItemViewType(i: Int): Int {
        val data = list[i]
        return when {
            data is RankingVm -> R.layout.item_ranking
            data is Bottom -> R.layout.item_bottom
            else -> super.getItemViewType(i)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val data = list[i]
        when (holder) {
            is RankViewHolder -> {
                val v = data as RankingVm
                // The tag holds the bound item so RankViewHolder.onClick can pass it to the click
                // callback.
                holder.itemView.tag = v
                holder.nameView.text = v.displayName

                holder.positionView.text = CommonUtils.ordinal(v.position)
                holder.levelView.text = CommonUtils.formatZeroPadded(2, v.level)

                // The movement badge shows only when the rank changed and the score is non-zero.
                // For example, position 3 with previousPosition 7 gives "+4" in up colours, and
                // position 7 from 3 gives "-4" in down colours.
                if (v.position != v.previousPosition && v.score != 0) {
                    if (v.position < v.previousPosition) {
                        holder.badgeView.visibility = View.VISIBLE
                        holder.badgeView.text = "+" + (v.previousPosition - v.position)
                        holder.badgeView.setTextColor(holder.upTextColor)
                        holder.badgeView.backgroundTintList = holder.upBgColor
                    } else {
                        holder.badgeView.visibility = View.VISIBLE
                        holder.badgeView.text = "-" + (v.position - v.previousPosition)
                        holder.badgeView.setTextColor(holder.downTextColor)
                        holder.badgeView.backgroundTintList = holder.downBgColor
                    }
                } else {
                    // Hiding is explicit because a recycled holder may still show a badge from an
                    // earlier row.
                    holder.badgeView.visibility = View.GONE
                }

                // Typeface by rank: up to 3 is bold italic, 4 to 9 italic, 10 to 98 bold, and 99
                // and above normal. Every branch sets a style, so recycled views never keep an old
                // one.
                if (v.position <= 3) {
                    holder.positionView.setTypeface(
                        null,
                        Typeface.BOLD_ITALIC
                    )
                }
                else if (v.position < 10) {
                    holder.positionView.setTypeface(null, Typeface.ITALIC)
                }
                else if (v.position < 99) {
                    holder.positionView.setTypeface(null, Typeface.BOLD)
                }
                else {
                    holder.positionView.setTypeface(null, Typeface.NORMAL)
                }

                holder.scoreView.text = v.score.toString()

                holder.cupView.text = "× " + v.cup
                // Both branches set visibility, so a recycled view that showed a non-zero count is
                // hidden again at zero.
                if (v.cup == 0) {
                    holder.cupView.visibility = View.GONE
                }
                else {
                    holder.cupView.visibility = View.VISIBLE
                }

                holder.fireView.text = "× " + v.fire
                if (v.fire == 0) {
                    holder.fireView.visibility = View.GONE
                }
                else {
                    holder.fireView.visibility = View.VISIBLE
                }

                // The slogan view is optional in the layout. A null or blank slogan hides it and
                // sets the name to 18dp; otherwise the name is set to 14dp.
                if (holder.sloganView != null) {
                    if (v.slogan.isNullOrBlank()) {
                        holder.sloganView.visibility = View.GONE
                        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    }
                    else {
                        holder.sloganView.text = v.slogan
                        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        holder.sloganView.visibility = View.VISIBLE
                    }
                }
                holder.avatarView.setAvatar(CommonUtils.resolveAvatarUrl(v.avatar))
            }
            is BottomViewHolder -> holder.bind(data as Bottom)
            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is itself a layout id, so it is inflated directly. The item click callback goes
        // only to ranking rows, and the retry callback only to the footer.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_ranking -> RankViewHolder(view, itemClickListener)
            R.layout.item_bottom -> BottomViewHolder(view, onRetryClick)
            else -> throw Exception()
        }
    }

}
