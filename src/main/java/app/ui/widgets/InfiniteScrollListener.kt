/*
 * Calls loadAction when scrolling stops near the end of a list whose last item is a Bottom in the
 * Ready state.
 */
package app.ui.widgets

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.model.Bottom

class InfiniteScrollListener(
    private val items: List<Any>,
    private val layoutManager: LinearLayoutManager,
    private val loadAction: () -> Unit
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        // A list needs at least one item before the footer for loading to make sense.
        if (items.size < 2) return
        val bottomItem = items[items.size - 1]
        if (bottomItem !is Bottom) return
        // Only the Ready state allows a load, so a footer in any other state stops repeat
        // requests.
        if (bottomItem.state !== Bottom.State.Ready) return
        // Loads only when the list ends within 10 items of the last visible one. With 30 items, a
        // last visible position of 22 gives 8 and loads, while position 15 gives 15 and returns.
        if (items.size - layoutManager.findLastVisibleItemPosition() > 10) return
        loadAction()
    }
}
