/*
 * Ranking screen built from a RecyclerView over the shared items list, a loading layout swapped in
 * and out with scale-and-fade animations, and a dimmed overlay that holds InfoView for a tapped
 * user. onCreate wires the adapter, the infinite-scroll listener and the overlay toggle, then
 * starts RankStartRunnable on the shared executor. showRankings replaces the list contents and
 * reveals it. preloadNext adds pages by handing the last ranking to RankFetchRunnable. The adapter
 * and the scroll listener share the same items list, so it must be changed in place and followed
 * by an adapter notify.
 */
package com.sellara.runningdiary.ui.rank

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.RankingVm
import com.sellara.runningdiary.model.Result
import com.sellara.runningdiary.ui.CrystalActivity

import app.sync.UserSession
import app.rank.RankFetchRunnable
import app.rank.RankShowLoadingRunnable
import app.rank.RankInfoToggleListener
import app.rank.RankRetryAction
import app.rank.RankReloadAction
import app.rank.RankLoadLauncher
import app.rank.RankRefreshLauncher
import app.rank.RankAdapter
import app.rank.RankConfig
import app.rank.RankStartRunnable
import app.ui.widgets.InfiniteScrollListener
import app.util.ScaleUpRevealTask
import app.util.showLoginRequired
import app.util.CommonUtils

class RankActivity : CrystalActivity() {
    override val layoutId = R.layout.activity_rank

    @JvmField
    val items = ArrayList<Any>(100)

    @JvmField
    val itemFactory = RankConfig

    lateinit var recyclerView: RecyclerView
    lateinit var loadingLayout: ConstraintLayout
    lateinit var frameInfo: FrameLayout
    lateinit var infoView: InfoView

    /**
     * Used as the vertical scale of the loading layout as it exits and as the starting scale of
     * InfoView.
     */
    @JvmField
    val scaleUp = 1.05f

    /**
     * Both are white: clearColor is fully transparent and dimColor is at 0.4 alpha for the
     * backdrop behind InfoView.
     */
    @JvmField
    val clearColor = CommonUtils.withAlpha(Color.WHITE, 0f)
    @JvmField
    val dimColor = CommonUtils.withAlpha(Color.WHITE, 0.4f)

    private val decelerateInterpolator: DecelerateInterpolator = DecelerateInterpolator()
    @JvmField
    val shortDuration = 200L
    private val animDuration = 300L
    /**
     * preloadNext skips fetching while this is true; nothing in this class sets it.
     */
    @JvmField
    var busy = false

    @SuppressLint("SetTextI18n")
    override fun initialize() {
        backgroundColor = getColor(R.color.rank)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged", "RestrictedApi")
    fun showRankings(result: Result<List<RankingVm>>) {
        // A failed result returns with the loading layout still shown and the old items left as
        // they were.
        if (result.fail) return

        items.clear()
        items.addAll(result.requireData)
        // The Ready Bottom marker is the end of list that preloadNext looks for.
        items.add(Bottom(Bottom.State.Ready))
        // The whole list is replaced, so a full notify is used rather than range updates.
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scrollToPosition(0)

        // The loading layout narrows to 0.9, stretches to 1.05 tall and fades out over 300 ms.
        // ScaleUpRevealTask then runs with the loading layout and recyclerView to reveal the list.
        loadingLayout.animate()
            .scaleX(0.9f).scaleY(scaleUp)
            .alpha(0f)
            .setInterpolator(CommonUtils.decelerateInterpolator)
            .setDuration(animDuration)
            .withEndAction(
                ScaleUpRevealTask(
                    loadingLayout,
                    false,
                    recyclerView,
                    null
                )
            )
            .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingLayout = findViewById(R.id.layout_loading)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A tap on a row opens the overlay for that row's RankingVm through showInfo.
        recyclerView.adapter =
            RankAdapter(
                items,
                { _, vm -> showInfo(vm) },
                RankRetryAction(
                    this
                )
            )
        recyclerView.addOnScrollListener(
            InfiniteScrollListener(
                items,
                recyclerView.layoutManager as LinearLayoutManager,
                RankReloadAction(
                    this
                )
            )
        )

        frameInfo = findViewById(R.id.frame_info)
        infoView = findViewById(R.id.view_info)
        frameInfo.setOnClickListener(RankInfoToggleListener(this))

        // The first load runs off the main thread.
        CommonUtils.executor.execute(RankStartRunnable(this))
    }

    /**
     * A tapped row's user over the list; RankInfoToggleListener closes it on a tap.
     */
    fun showInfo(vm: RankingVm) {
        infoView.setInfo(vm)
        frameInfo.visibility = View.VISIBLE
        frameInfo.setBackgroundColor(dimColor)
        // The card starts transparent at 1.05 scale, so it shrinks to 1x while fading in over 200
        // ms.
        infoView.alpha = 0f
        infoView.scaleX = scaleUp
        infoView.scaleY = scaleUp
        infoView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(shortDuration).start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_rank, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_my_position -> {
                // My position needs a token; without one the login prompt is shown and the list
                // stays in place.
                if (UserSession.hasToken()) {
                    CommonUtils.scaleDownReveal(
                        recyclerView,
                        loadingLayout,
                        false,
                        RankRefreshLauncher(
                            this
                        )
                    )
                } else {
                    showLoginRequired(this, false)
                }
            }
            R.id.action_top -> {
                CommonUtils.scaleDownReveal(
                    recyclerView,
                    loadingLayout,
                    false,
                    RankLoadLauncher(
                        this
                    )
                )

                // RankShowLoadingRunnable runs 1200 ms later, four times the 300 ms animDuration.
                recyclerView.postDelayed(
                    RankShowLoadingRunnable(
                        this
                    ), animDuration * 4)
            }
        }

        // Both handled items still fall through to super, so the return value comes from the base
        // class.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        // Loads the next page when the list ends with a ranking followed by the bottom marker.
        fun preloadNext(activity: RankActivity) {
            if (activity.busy) return
            if (activity.items.isEmpty()) return
            // A single item cannot be both a ranking and the Bottom marker.
            if (activity.items.size == 1) return
            if (activity.items[activity.items.size - 1] !is Bottom) return
            if (activity.items[activity.items.size - 2] !is RankingVm) return

            // For items [vmA, vmB, Bottom], size is 3, index 2 is Bottom and index 1 is vmB, so
            // the fetch continues after vmB. If the item before Bottom is not a RankingVm, nothing
            // is fetched.
            val vm = activity.items[activity.items.size - 2] as RankingVm

            CommonUtils.executor.execute(RankFetchRunnable(activity, vm))
        }
    }
}
