/*
 * Shows post records in a RecyclerView whose adapter and infinite-scroll listener share the
 * activity's items list. onCreate wires up the views, then queues InitialLoadTask on
 * CommonUtils.executor. Later pages come through loadMoreRecords, which passes the last record
 * before the Bottom marker to a RecordLoadTask. That method reads the isLoading flag and skips a
 * new load while the flag is set.
 */
package com.sellara.runningdiary.ui.record

import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import app.track.record.InitialLoadTask
import app.track.record.PostRecordAdapter
import app.track.record.PostRecordItemClick
import app.track.record.PostRecordRepo
import app.track.record.PostRecordRetry
import app.track.record.PostRecordLoadMore
import app.track.record.RecordLoadTask
import app.ui.widgets.InfiniteScrollListener
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.PostRecordVm

class PostRecordActivity : com.sellara.runningdiary.ui.CrystalActivity() {

    override val layoutId: Int = R.layout.activity_post_record

    lateinit var loadingLayout: ConstraintLayout
    lateinit var recyclerView: RecyclerView
    @JvmField
    var isLoading = false
    @JvmField
    val items = ArrayList<Any>(100)
    @JvmField
    val viewState = PostRecordRepo

    init {
        DecelerateInterpolator()
    }

    override fun initialize() {
        backgroundColor = getColor(R.color.post_record)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingLayout = findViewById(R.id.layout_loading)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PostRecordAdapter(items, PostRecordItemClick(this), PostRecordRetry(this))
        recyclerView.addOnScrollListener(InfiniteScrollListener(items, recyclerView.layoutManager as LinearLayoutManager, PostRecordLoadMore(this)))
        // This is queued only after the adapter and scroll listener are attached to the items
        // list.
        CommonUtils.executor.execute(InitialLoadTask(this))
    }

    companion object {
        const val DEFAULT_STATE = 0

        // Loads more records when the list ends with a record followed by the bottom marker
        @JvmStatic
        fun loadMoreRecords(activity: PostRecordActivity) {
            if (activity.isLoading || activity.items.isEmpty()) return
            // The size-1 check keeps the size-2 index from going below zero. For example, [vm1,
            // vm2, Bottom] passes and loads after vm2, while [Bottom] or [vm1, Bottom, vm2]
            // returns.
            if (activity.items.size == 1 || activity.items[activity.items.size - 1] !is Bottom
                    || activity.items[activity.items.size - 2] !is PostRecordVm)
                return
            val vm = activity.items[activity.items.size - 2] as PostRecordVm
            CommonUtils.executor.execute(RecordLoadTask(activity, vm))
        }
    }
}
