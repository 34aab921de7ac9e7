/*
 * Caches the views of one ranking row and the badge colour lists that RankAdapter reads while
 * binding. Click handling is wired only when a callback is given. The callback receives the row
 * view and the RankingVm that the adapter stored in the item view's tag.
 */
package app.rank

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.RankingVm
import com.sellara.runningdiary.ui.views.AvatarView

class RankViewHolder(
    view: View,
    private val itemClickListener: ((View, RankingVm) -> Unit)?
) : RecyclerView.ViewHolder(view),
    View.OnClickListener,
    View.OnLongClickListener {

    val nameView : TextView = view.findViewById(R.id.txtName)
    val badgeView : TextView = view.findViewById(R.id.txtBadge)
    /**
     * Nullable because the inflated layout may lack txtSlogan; RankAdapter then skips slogan
     * handling.
     */
    val sloganView : TextView? = view.findViewById(R.id.txtSlogan)
    val positionView : TextView = view.findViewById(R.id.txt_position)
    val avatarView : AvatarView = view.findViewById(R.id.avatarView)
    val levelView : TextView = view.findViewById(R.id.txtLevel)
    val scoreView : TextView = view.findViewById(R.id.txtScore)
    val cupView : TextView = view.findViewById(R.id.txtCup)
    val fireView : TextView = view.findViewById(R.id.txtFire)
    // 角标色复用
    val upTextColor : ColorStateList = ColorStateList.valueOf(itemView.resources.getColor(R.color.upColor))
    val upBgColor : ColorStateList = ColorStateList.valueOf(itemView.resources.getColor(R.color.upBgColor))
    val downTextColor : ColorStateList = ColorStateList.valueOf(itemView.resources.getColor(R.color.downColor))
    val downBgColor : ColorStateList = ColorStateList.valueOf(itemView.resources.getColor(R.color.downBgColor))

    init {
        // Without a callback no listener is attached, so onClick never runs for that row.
        if (itemClickListener != null) {
            itemView.setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        // The tag must hold a RankingVm, which onBindViewHolder sets for every ranking row before
        // it can be clicked.
        itemClickListener?.let { it(itemView, itemView.tag as RankingVm) }
    }

    override fun onLongClick(v: View): Boolean { return true }
}
