/*
 * Binds a mixed list of PostRecordVm rows and Bottom footer rows to a RecyclerView. Each item's
 * layout resource id also serves as its view type. onCreateViewHolder inflates that layout and
 * picks the matching holder, and onBindViewHolder fills it. A record row shows a bold, escaped
 * name with a relative-time suffix, the distance divided by 1000, an optional track thumbnail and
 * an avatar. The click and retry callbacks go to the holders.
 */
package app.track.record

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.BottomViewHolder
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.PTrack2d
import com.sellara.runningdiary.model.PostRecordVm
import java.util.Date

class PostRecordAdapter(val items: ArrayList<Any>, val onItemClick: Function2<View, PostRecordVm, Unit>,
                          val onRetryClick: Function0<Unit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(pos: Int): Int {
        val item = items[pos]
        // Any other item type gets the default view type, which onCreateViewHolder rejects with an
        // exception.
        return when (item) {
            is PostRecordVm -> R.layout.item_post_record
            is Bottom -> R.layout.item_bottom
            else -> super.getItemViewType(pos)
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is PostRecordViewHolder) {
            val vm = item as PostRecordVm
            // PostRecordViewHolder.onClick reads the view model back from this tag.
            holder.itemView.tag = vm
            // The display name is HTML-escaped before it is wrapped in bold, so markup inside it
            // shows as plain text.
            holder.nameText.text = Html.fromHtml(("""<b> ${TextUtils.htmlEncode(vm.displayName.toString())}</b> · """) +
                    when (val t = (Date().time - vm.startTime) / 1000) {
                        in Long.MIN_VALUE..60L -> "刚刚"
                        in 61L..3600L -> "${t / 60}分钟前"
                        in 3601L..86400L -> "${t / 3600}小时前"
                        in 86401L..172800L -> "昨天"
                        in 172801L..259200L -> "前天"
                        in 259201L..2592000L -> "${t / 86400}天前"
                        in 2592001L..31104000L -> "${t / 2592000}个月前"
                        else -> "${t / (86400 * 360)}年前"
                    })
            holder.distanceText.primaryText = CommonUtils.formatDecimal(vm.distance / 1000)
            if(vm.thumb!=null){
                holder.thumbnailView.visibility = View.VISIBLE
                val id= vm.recordId + vm.userId
                // thumb is decoded as a protobuf Track2d; malformed data makes parseFrom throw.
                val proto = PTrack2d.Track2d.parseFrom(vm.thumb)
                holder.thumbnailView.setTrack(proto,id)
            }else{
                // A recycled row would still show the previous record's track.
                holder.thumbnailView.visibility = View.INVISIBLE
            }
            holder.avatarView.setAvatar(CommonUtils.resolveAvatarUrl(vm.avatar))
        }else if(holder is BottomViewHolder){
            holder.bind(item as Bottom)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        var holder: RecyclerView.ViewHolder? = null
        when(viewType){
            R.layout.item_post_record->holder = PostRecordViewHolder(view, onItemClick)
            R.layout.item_bottom->holder = BottomViewHolder(view, onRetryClick)
            else -> throw Exception()
        }
        // Every branch of the when either assigns holder or throws, so this non-null assertion
        // cannot fail.
        return holder!!
    }
}
