/*
 * Shows the details of one run record: summary text, a track view, line charts, a pace pie chart
 * and a map container. onCreate reads the "bigMap" preference, which picks the layout and menu and
 * decides whether scrolling drives the toolbar. It then binds the views, reads the record id from
 * the intent, hands loading to ChartLoadTask on a background executor and registers for bus
 * events. In small-map mode the map container opens from the options menu and closes on back, on
 * the menu item or on a CloseMapEvent, and the mapShowing and mapClosing flags stop transitions
 * from overlapping. In big-map mode, scroll position fades the toolbar in and the map out, or the
 * reverse.
 */
package com.sellara.runningdiary.ui.information

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.sellara.runningdiary.R
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.PTrack
import com.sellara.runningdiary.ui.maps.TMapFragment
import com.sellara.runningdiary.ui.views.AvatarView
import com.sellara.runningdiary.ui.views.DistanceTimeView
import com.sellara.runningdiary.ui.views.DoubleTextView
import com.sellara.runningdiary.ui.views.FixedTrackView
import com.sellara.runningdiary.ui.views.LineChartCardView1
import com.sellara.runningdiary.ui.views.LineChartCardView3
import com.sellara.runningdiary.ui.views.MapCtrlView
import com.sellara.runningdiary.ui.views.NextGoalView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import app.util.CommonUtils
import app.util.logInfo
import app.util.postEvent
import app.util.registerSubscriber
import app.model.data.CloseMapEvent
import app.model.data.TogglePoisEvent
import app.model.data.MapClosingEvent
import app.model.data.MapOpeningEvent
import app.sync.UserSession
import app.detail.action.BinDownloader
import app.detail.action.ChartLoadTask
import app.detail.action.FlagResetAnimatorListener
import app.detail.action.ClearAnimatorListener
import app.detail.action.PieEntryHolder
import app.detail.action.RefreshClickListener
import app.detail.action.ReloadClickListener
import app.detail.action.ResultAnimatorListener
import app.detail.action.ReleaseAnimatorListener
import app.ui.maps.LocationSource
import app.settings.listeners.AppPrefs
import app.ui.widgets.ChartCardView
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the pie chart's selection listener, as the scroll listener in big-map mode, and as a
 * LocationSource through segments.
 */
class DetailActivity : AppCompatActivity(), OnChartValueSelectedListener, LocationSource, View.OnScrollChangeListener {
    companion object {
        /**
         * The pie slice colors; onValueSelected picks one by slice index and wraps past the sixth.
         */
        @JvmField
        val chartColors = intArrayOf(
            ColorTemplate.rgb("#F8A85F"),
            ColorTemplate.rgb("#C89DC9"),
            ColorTemplate.rgb("#70CB9F"),
            ColorTemplate.rgb("#60C0DA"),
            ColorTemplate.rgb("#F29199"),
            ColorTemplate.rgb("#9FD984")
        )
    }

    /**
     * Filled from the "id" intent extra; 0 means no record was passed, and onCreate then finishes.
     */
    @JvmField
    var recordId = 0L
    lateinit var trackView: FixedTrackView
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    @JvmField
    var handler = Handler()
    var chartMainColor = 0
    lateinit var distanceTextView: DoubleTextView
    lateinit var elapseTextView: TextView
    lateinit var startTimeTextView: TextView
    lateinit var paceTextView: TextView
    lateinit var calorieTextView: TextView
    lateinit var avatarView: AvatarView
    /**
     * Holders for the pie slices; a holder's position here is the index that picks its explanation
     * color.
     */
    @JvmField
    val paceRanges = ArrayList<PieEntryHolder>(20)
    /**
     * Compared with a slice's pace to choose the "≥" prefix instead of "≈" in the explanation
     * text.
     */
    @JvmField
    var baseDistance = 0
    /**
     * Defaults to true until onCreate reads the preference; it picks the layout, the menu and
     * which map and toolbar paths run.
     */
    var bigMap = true
    lateinit var mapFragment: Fragment
    /**
     * Target color for toolbar fades; in big-map mode onCreate replaces it with a color resource.
     */
    var toolbarBgColor = Color.parseColor("#ECECEC")
    /**
     * Lazy so that mapViewsContainer is bound first; starting it before onCreate binds the
     * container would throw. It scales from 90% to full size and fades in over 300 ms.
     */
    val showAnimator by lazy<Animator> {
        AnimatorSet().apply {
            duration = 300
            interpolator = DecelerateInterpolator(2f)

            addListener(FlagResetAnimatorListener(this@DetailActivity))

            playTogether(
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleX", 0.9f, 1f),
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleY", 0.9f, 1f),
                ObjectAnimator.ofFloat(mapViewsContainer, "alpha", 0f, 1f)
            )
        }
    }
    /**
     * Reverse of showAnimator; it receives a ResultAnimatorListener that is given the activity.
     */
    val hideAnimator by lazy<Animator> {
        AnimatorSet().apply {
            duration = 300
            interpolator = DecelerateInterpolator(2f)

            addListener(ResultAnimatorListener(this@DetailActivity))

            playTogether(
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleX", 1f, 0.9f),
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleY", 1f, 0.9f),
                ObjectAnimator.ofFloat(mapViewsContainer, "alpha", 1f, 0f)
            )
        }
    }
    /**
     * Holds the current toolbar state, so onScrollChange starts an animation only when the
     * threshold is crossed and not on every scroll event.
     */
    var toolbarShown = false

    // 滚动超过该位置时显示工具栏
    val scrollThreshold by lazy {
        // Computed on first use and then cached, so later layout changes do not move it. Example:
        // top 1200 px, top bar 200 px and 16 dp = 44 px give 956.
        detailLayout.top - CommonUtils.getTopBarHeight(this) - CommonUtils.dipIntToPx(16, this).roundToInt()
    }

    val toolbarHeight by lazy {
        CommonUtils.getTopBarHeight(this)
    }

    /**
     * Kept so that a new threshold crossing can cancel a fade that is still running before it
     * starts the opposite one.
     */
    var toolbarAnimator: Animator? = null
    val toolbarBackground by lazy {
        // The cast assumes the toolbar background is a ColorDrawable; ofArgb animates its "color"
        // property.
        toolbar.background as ColorDrawable
    }

    /**
     * Stays 0 unless big-map mode loads the color resource; the toolbar title fades toward this
     * color.
     */
    var keepGreenColor = 0

    @Keep
    var toolbarTitleTextColor = 0
        set(value) {
            field = value
            toolbar.setTitleTextColor(value)
        }

    lateinit var toolbar: Toolbar
    lateinit var scrollView: ScrollView
    lateinit var record: Record
    lateinit var detailLayout: ConstraintLayout
    var mapClosing = false
    @JvmField
    val helper = BinDownloader
    @JvmField
    var track: PTrack.Track? = null
    lateinit var mapViewsContainer: FrameLayout
    @JvmField
    var mapCtrlView: MapCtrlView? = null
    var mapShowing = false
    lateinit var speedChartCard: LineChartCardView1
    lateinit var altitudeChartCard: LineChartCardView1
    lateinit var stepsChartCard: LineChartCardView3
    lateinit var stdDevChartCard: LineChartCardView1
    lateinit var distanceTimeView: DistanceTimeView
    lateinit var pacePieChart: PieChart
    lateinit var paceCard: ConstraintLayout
    lateinit var paceExplainView: TextView
    lateinit var nextGoalView: NextGoalView

    /**
     * Implements LocationSource; 5 is only the starting capacity.
     */
    override val segments = ArrayList<ArrayList<DoubleArray>>(5)

    /**
     * Uses each value's position as the x coordinate. With setSpeed the y value is scaled by 3.6,
     * so 2.5 becomes 9.0. Empty input gives an empty data set.
     */
    fun createLineData(data: List<Float>, chartCardView: ChartCardView, setSpeed: Boolean): LineData {
        val entries: MutableList<Entry> = ArrayList<Entry>(data.size)
        var j = 0
        for (dataFloat in data) {
            if (setSpeed){
                entries.add(Entry(j++.toFloat(), dataFloat * 3.6f))
            }else{
                entries.add(Entry(j++.toFloat(), dataFloat))
            }
        }
        return LineData(chartCardView.createDataSet(entries))
    }

    // 关闭地图并恢复工具栏背景色
    fun closeMap() {
        // The big-map layout never opens the map container, so there is nothing to close.
        if (bigMap) return
        // Runs only while no open or close transition is under way; setting both flags blocks menu
        // and back actions until the animation listeners act.
        if (!mapShowing && !mapClosing) {
            mapShowing = true
            mapClosing = true
            postEvent(MapClosingEvent())
            hideAnimator.start()
            // Returns the toolbar from the 60% alpha it got on opening to the full toolbarBgColor.
            ObjectAnimator.ofArgb(toolbarBackground, "color", toolbarBackground.color, toolbarBgColor).start()
        }
    }

    // 切换轨迹视图的显示，并调整其他视图的透明度
    fun toggleTrackView() {
        // Only direct children of detailLayout are changed. Hiding the track restores full alpha;
        // showing it dims every sibling except the avatar to 0.3.
        if (trackView.visibility == View.VISIBLE) {
            for (v in detailLayout) {
                if (v != trackView && v != avatarView) {
                    v.alpha = 1f
                }
            }
            trackView.visibility = View.INVISIBLE
        } else {
            for (v in detailLayout) {
                if (v != trackView && v != avatarView) {
                    v.alpha = 0.3f
                }
            }
            trackView.alpha = 1f
            trackView.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        if (bigMap) {
            super.onBackPressed()
        } else {
            // In small-map mode, back first closes an open map. While a close is already running,
            // back leaves the activity.
            if (mapViewsContainer.visibility == View.VISIBLE && !mapClosing) {
                closeMap()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPreferences = AppPrefs.preferences
        bigMap = sharedPreferences.getBoolean("bigMap", true)
        toolbarShown = false
        // The fragment only gets its arguments and is stored here; menu handling looks for a
        // fragment tagged "map" in the fragment manager.
        val bundle = Bundle()
        bundle.putBoolean("isStatic", true)
        bundle.putBoolean("isBigMap", bigMap)
        val fragment = TMapFragment()
        fragment.arguments = bundle
        mapFragment = fragment
        // Draws the layout behind a transparent status bar with dark icons, which is why the
        // toolbar below is padded by the status bar height.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        setContentView(if (bigMap) R.layout.activity_detail_big_map else R.layout.activity_detail)
        toolbar = findViewById(R.id.toolbar)
        toolbar.layoutParams.height = CommonUtils.getTopBarHeight(this)
        toolbar.setPadding(0, CommonUtils.statusBarHeight(this), 0, 0)
        // Reassigning the same params makes the view apply the changed height.
        toolbar.layoutParams = toolbar.layoutParams
        if (bigMap) {
            toolbarBgColor = getColor(R.color.running_detail_toolbar_bg_color)
            keepGreenColor = getColor(R.color.green_keep)
            // The big-map toolbar starts fully transparent; this is also the first use of the lazy
            // toolbarBackground cast.
            toolbarBackground.setColor(CommonUtils.withAlpha(toolbarBgColor, 0f))
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        chartMainColor = getColor(R.color.chartMain)
        trackView = findViewById(R.id.track)
        trackView.setOnClickListener(ReloadClickListener(this))
        scrollView = findViewById(R.id.scrollView)
        if (bigMap) {
            scrollView.isVerticalScrollBarEnabled = false
            findViewById<LinearLayout>(R.id.linearLayout).let {
                // Pushes the content down by the screen width plus the status bar, for example
                // 1080 + 63 = 1143 px, which leaves a square region at the top.
                it.setPadding(it.paddingLeft, it.resources.displayMetrics.widthPixels + CommonUtils.statusBarHeight(this), it.paddingRight, it.paddingBottom)
            }
        }
        trackView.scrollContainer = scrollView
        if (bigMap) {
            // Scroll-driven toolbar fading happens only in big-map mode.
            scrollView.setOnScrollChangeListener(this)
        }

        speedChartCard = findViewById(R.id.chart_card_speed)
        altitudeChartCard = findViewById(R.id.chart_card_altitude)
        stepsChartCard = findViewById(R.id.chartSteps)
        stdDevChartCard = findViewById(R.id.chart_card_std_dev)
        distanceTimeView = findViewById(R.id.distanceTime)
        pacePieChart = findViewById(R.id.chartPace)
        paceCard = findViewById(R.id.cardPace)
        paceExplainView = findViewById(R.id.txtPaceExplain)
        nextGoalView = findViewById(R.id.viewGoal)
        pacePieChart.setUsePercentValues(true)
        pacePieChart.description = ChartCardView.emptyDescription
        pacePieChart.isDrawHoleEnabled = true
        pacePieChart.holeRadius = 35f
        pacePieChart.transparentCircleRadius = 40f
        pacePieChart.setUsePercentValues(true)
        pacePieChart.setDrawEntryLabels(false)
        pacePieChart.isRotationEnabled = false
        pacePieChart.legend.orientation = Legend.LegendOrientation.HORIZONTAL
        pacePieChart.legend.form = Legend.LegendForm.CIRCLE
        pacePieChart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        pacePieChart.setCenterTextColor(chartMainColor)
        pacePieChart.setDrawCenterText(true)
        pacePieChart.setCenterTextSize(12f)
        // Slice taps call onValueSelected, and clearing the selection calls onNothingSelected.
        pacePieChart.setOnChartValueSelectedListener(this)
        distanceTextView = findViewById(R.id.txtDistance)
        elapseTextView = findViewById(R.id.txtElapse)
        startTimeTextView = findViewById(R.id.txtStartTime)
        paceTextView = findViewById(R.id.txtPace)
        calorieTextView = findViewById(R.id.txtCalorie)
        avatarView = findViewById(R.id.avatarView)
        mapViewsContainer = findViewById(R.id.mapViewsContainer)
        findViewById<FrameLayout>(R.id.mapContainer)
        mapCtrlView = findViewById(R.id.mapCtrl)
        detailLayout = findViewById(R.id.layoutDetail)
        detailLayout.setOnClickListener(RefreshClickListener(this))
        recordId = intent.getLongExtra("id", 0)
        // With no id, the activity finishes before the avatar, loading and event registration
        // steps.
        if (recordId == 0L) {
            finish()
            return
        }
        avatarView.setAvatar(UserSession.avatarUrl)
        // Chart and record loading runs on CommonUtils.executor, off the main thread, through
        // ChartLoadTask, which is given this activity.
        CommonUtils.executor.execute(ChartLoadTask(this))
        // Paired with the unregister in onDestroy, so the @Subscribe handlers receive events only
        // while the activity exists.
        registerSubscriber(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(if (bigMap) R.menu.activity_detail_big_map else R.menu.activity_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: CloseMapEvent) {
        closeMap()
    }

    override fun onNothingSelected() {
        TransitionManager.beginDelayedTransition(findViewById<ViewGroup>(R.id.cardPace))
        val layoutParams = pacePieChart.layoutParams as ConstraintLayout.LayoutParams
        // 0 is ConstraintLayout's parent id, so the chart stretches across the whole card again
        // once the explanation is hidden.
        layoutParams.endToEnd = 0
        pacePieChart.layoutParams = layoutParams
        paceExplainView.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.actionPrivateMode -> {
                postEvent(TogglePoisEvent())
            }

            R.id.actionShowMap -> {
                // Ignores the tap while an open or close is in progress; a tap while the map is
                // visible closes it instead.
                if (mapShowing) return true
                if (mapViewsContainer.visibility == View.VISIBLE) {
                    closeMap()
                    return true
                }
                // Does nothing in big-map mode or before a fragment tagged "map" exists.
                if (bigMap || supportFragmentManager.findFragmentByTag("map") == null || mapShowing) return true
                postEvent(MapOpeningEvent())
                mapShowing = true
                // Half-dims the toolbar over the opened map; closeMap restores it.
                ObjectAnimator.ofArgb(toolbarBackground, "color", toolbarBackground.color, CommonUtils.withAlpha(toolbarBgColor, 0.6f)).start()
                if (supportFragmentManager.findFragmentByTag("map") != null) {
                    mapViewsContainer.visibility = View.VISIBLE
                    showAnimator.start()
                } else {
                    // Clears the flag if the fragment vanished, so a later tap can try again.
                    mapShowing = false
                }
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Reports every handled item as consumed.
        return true
    }

    // 根据滚动位置显示或隐藏工具栏
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Example with a threshold of 956: scrollY 900 takes the hide branch, and 1000 takes the
        // show branch. Each branch acts once per crossing because of toolbarShown.
        if (scrollThreshold > scrollY) {
            if (toolbarShown) {
                toolbarShown = false
                logInfo("hideToolbar")
                // Each fade starts from the current color and alpha, so cancelling mid-fade
                // reverses smoothly without a jump.
                toolbarAnimator?.cancel()
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofArgb(toolbarBackground, "color", toolbarBackground.color, CommonUtils.withAlpha(toolbarBgColor, 0f)),
                    ObjectAnimator.ofArgb(this, "toolbarTitleTextColor", toolbarTitleTextColor, CommonUtils.withAlpha(keepGreenColor, 0f)),
                    ObjectAnimator.ofFloat(mapViewsContainer, "alpha", mapViewsContainer.alpha, 1f)
                )
                set.addListener(ClearAnimatorListener(this))
                toolbarAnimator = set
                set.start()
                // At the top the scroll bar and overscroll glow are turned off, and they return
                // once the toolbar is shown.
                scrollView.isVerticalScrollBarEnabled = false
                scrollView.overScrollMode = View.OVER_SCROLL_NEVER
            }
        } else if (!toolbarShown) {
            toolbarShown = true
            logInfo("showToolbar")
            toolbarAnimator?.cancel()
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofArgb(toolbarBackground, "color", toolbarBackground.color, toolbarBgColor),
                ObjectAnimator.ofArgb(this, "toolbarTitleTextColor", toolbarTitleTextColor, keepGreenColor),
                ObjectAnimator.ofFloat(mapViewsContainer, "alpha", mapViewsContainer.alpha, 0f)
            )
            set.addListener(ReleaseAnimatorListener(this))
            set.start()
            toolbarAnimator = set
            scrollView.isVerticalScrollBarEnabled = true
            scrollView.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        }
    }

    override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
        // Finds the holder whose entry equals the selected one; a selection with no matching
        // holder changes nothing.
        val range = paceRanges.firstOrNull { it.entry == entry } ?: return
        val index = paceRanges.indexOf(range)
        // Indexes past the palette wrap, so index 7 with six colors uses color 1.
        val color = if (chartColors.size <= index) {
            chartColors[index % chartColors.size]
        } else {
            chartColors[index]
        }
        paceExplainView.backgroundTintList = ColorStateList.valueOf(color)
        paceExplainView.setTextColor(color)
        val prefix = if (range.pace == baseDistance) "\u2265" else "\u2248"
        paceExplainView.text = Html.fromHtml(getString(R.string.pace_unit) + "<br/><b>" + prefix + range.pace +
                "m/km</b><br/><br/>" + getString(R.string.Proportion) + "<br/><b>" +
                CommonUtils.formatNumber(range.proportion) + "%</b>")
        TransitionManager.beginDelayedTransition(findViewById<ViewGroup>(R.id.cardPace))
        val layoutParams = pacePieChart.layoutParams as ConstraintLayout.LayoutParams
        // -1 is ConstraintLayout's unset value; it frees the chart's end edge so the explanation
        // view fits beside it.
        layoutParams.endToEnd = -1
        pacePieChart.layoutParams = layoutParams
        paceExplainView.visibility = View.VISIBLE
    }

}
