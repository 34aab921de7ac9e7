/*
 * Opens WeekSummaryActivity for a tapped row, handing over the row's WeekSummary through Cache and
 * its id as the "id" extra.
 */
package app.diary.list

import android.content.Intent
import android.view.View
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.WeekSummary
import com.sellara.runningdiary.ui.summary.WeekSummaryActivity

class WeekSummaryClickListener(private val owner: WeekSummaryViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The tag is set by the adapter's bind step; the cast fails if the row was never bound.
        Cache.weekSummary = owner.itemView.tag as WeekSummary
        val context = owner.itemView.context
        val intent = Intent(owner.itemView.context, WeekSummaryActivity::class.java)
        intent.putExtra("id", Cache.weekSummary!!.id)
        context.startActivity(intent)
    }
}
