/*
 * Shows the user's running diary as a scrolling list and routes the user to the app's other
 * screens. onCreate wires the views and starts a background load of the records, then subscribes
 * this activity to the event bus. From then on, EventBus handlers keep the shared items list and
 * the RecyclerView adapter in step as records, week summaries and login state change. Every change
 * to items is followed by a matching notify call, so the adapter never reads a list it has not
 * been told about. onDestroy ends the subscription.
 */
package com.sellara.runningdiary

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellara.runningdiary.entity.IRecord
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.Notifications
import com.sellara.runningdiary.ui.analysis.AnalysisActivity
import com.sellara.runningdiary.ui.rank.RankActivity
import com.sellara.runningdiary.ui.record.PostRecordActivity
import com.sellara.runningdiary.ui.running.RunningActivity
import com.sellara.runningdiary.ui.settings.SettingsActivity
import com.sellara.runningdiary.ui.views.AvatarView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.util.OpenMemberClickListener
import app.util.LoadRecordsTask
import app.util.LoadMoreRecordsTask
import app.util.TrialDialogTask
import app.util.OpenAccountClickListener
import app.util.StartWeekSummaryTask
import app.util.OpenUserInfoClickListener
import app.util.openActivity
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import app.util.ReloadMainAction
import app.util.CommonUtils
import app.model.data.WeekSummaryAddedEvent
import app.model.data.LoginSuccessEvent
import app.model.data.WeekSummaryDeletedEvent
import app.model.data.LogoutEvent
import app.model.data.RegisterSuccessEvent
import app.model.data.RecordsDownloadedEvent
import app.model.data.UserUpdatedEvent
import app.model.data.LatestRecord
import app.model.data.RecordDeletedEvent
import app.sync.UserSession
import app.track.Tooltip
import app.diary.list.DiaryListAdapter
import app.diary.list.RecordQueries
import app.ui.widgets.InfiniteScrollListener

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity acts as its own listener for bottom-navigation taps, the start-run button and the
 * "more" popup menu. The when blocks below tell these sources apart by view or item id.
 */
class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    companion object {
        /** The member type of a guest. */
        const val DEFAULT_MEMBER_TYPE = 0
    }

    /**
     * The lateinit views are all assigned in onCreate before any listener or subscriber can run.
     * Reading one of them earlier throws.
     */
    lateinit var bottomNav: BottomNavigationView
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: ViewGroup
    lateinit var avatarView: AvatarView
    lateinit var loginText: TextView
    lateinit var goButton: FloatingActionButton
    /**
     * Nullable because it is handed straight to setSupportActionBar. Later code reaches the bar
     * through supportActionBar?.
     */
    var toolbar: Toolbar? = null

    val publicKey = "YOUR_BASE64_LICENSE_PUBLIC_KEY"
    val keyBytes =
        byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    /**
     * One list shared by the adapter, the InfiniteScrollListener and the event handlers. It mixes
     * diary records, week summaries and at most one trailing Bottom footer row. The capacity of
     * 100 is only the initial allocation, not a limit.
     */
    @JvmField
    val items: ArrayList<Any> = ArrayList(100)

    @JvmField
    val recordQueries: RecordQueries = RecordQueries

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNav = findViewById(R.id.navView)
        bottomNav.setOnNavigationItemSelectedListener(this)
        bottomNav.menu.findItem(R.id.action_post_record)?.isVisible = true

        emptyView = findViewById(R.id.empty)
        loginText = findViewById(R.id.txtLogin)
        loginText.setOnClickListener(OpenAccountClickListener(this))

        avatarView = findViewById(R.id.avatarView)
        avatarView.setOnClickListener(OpenUserInfoClickListener(this))

        goButton = findViewById(R.id.btn_go)
        goButton.setOnClickListener(this)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // 初始化天数据列表
        recyclerView = findViewById(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(this@MainActivity)
        recyclerView.adapter = DiaryListAdapter(items, ReloadMainAction(this))
        recyclerView.setItemViewCacheSize(5)
        recyclerView.addOnScrollListener(InfiniteScrollListener(items, (recyclerView.layoutManager as LinearLayoutManager), ReloadMainAction(this)))

        refreshUserInfo()

        // Runs on the shared executor, so the main thread is not blocked while records load.
        CommonUtils.executor.execute(LoadRecordsTask(this))
        // Queued on the main thread to run at least 200 ms later, after the view hierarchy is laid
        // out.
        recyclerView.postDelayed(StartWeekSummaryTask(this), 200)

        registerSubscriber(this)

        // Guests count as member type 0
        val type = if (UserSession.isGuest()) 0 else UserSession.currentUser!!.memberType
        // Posting to emptyView defers the trial dialog until after onCreate has returned.
        if (type == 0) {
            emptyView.post(TrialDialogTask(this))
        }
    }

    /**
     * Does nothing when no user is signed in. A blank name leaves the current title in place,
     * while a blank slogan falls back to the default slogan string.
     */
    fun refreshUserInfo() {
        if (!UserSession.hasUser()) return
        val user = UserSession.currentUser!!
        if (!user.name.isNullOrBlank()) {
            supportActionBar?.title = user.name
        }
        if (user.slogan.isNullOrBlank()) {
            supportActionBar?.setSubtitle(R.string.def_slogan)
        } else {
            supportActionBar?.subtitle = user.slogan
        }

        if (user.avatar.isNullOrBlank()) {
            avatarView.setAvatar(UserSession.avatarUrl)
        } else {
            avatarView.setAvatar(UserSession.avatarUrl)
        }
    }

    override fun onDestroy() {
        // Pairs with registerSubscriber in onCreate. Without it, the bus would keep delivering
        // events to a destroyed activity.
        unregisterSubscriber(this)
        super.onDestroy()
    }

    // =============================================================================================
    // @Subscribe
    // =============================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: RecordsDownloadedEvent) {
        // The list is emptied, then LoadRecordsTask refills it in the background.
        this.items.clear()
        recyclerView.adapter?.notifyDataSetChanged()
        CommonUtils.executor.execute(LoadRecordsTask(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: LatestRecord) {
        if (emptyView.visibility != View.GONE) {
            emptyView.visibility = View.GONE
        }

        if (items.isEmpty() || items.size == 1) {
            items.clear()
            items.add(event.record)
            items.add(Bottom(Bottom.State.Ready))
            recyclerView.adapter?.notifyDataSetChanged()
        } else {
            items.add(0, event.record)
            recyclerView.adapter?.notifyItemInserted(0)
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Acts only when the last row is the Bottom footer. The record just above it is handed to
     * LoadMoreRecordsTask, which continues loading from there. If that row is not an IRecord, the
     * footer is switched to the Error state with a message instead.
     */
    fun updateLoadingState() {
        if (items.size >= 2) {
            val last = items[items.size - 1]
            if (last is Bottom) {
                val recd = items[items.size - 2] as? IRecord
                if (recd != null) {
                    last.state = Bottom.State.Loading
                    recyclerView.adapter?.notifyItemChanged(items.size - 1)
                    CommonUtils.executor.execute(LoadMoreRecordsTask(this, recd))
                } else {
                    last.state = Bottom.State.Error
                    last.text = "发生错误，请重启应用"
                    recyclerView.adapter?.notifyItemChanged(items.size - 1)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: WeekSummaryDeletedEvent) {
        // The index has to be taken before removal so the adapter can be told which row went away.
        val index = items.indexOf(event.summary)
        // A summary that is not in the list (-1) is left alone.
        if (index >= 0) {
            items.remove(event.summary)
            recyclerView.adapter?.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: WeekSummaryAddedEvent) {
        // Week summaries always go in at the top row and the list scrolls there; one that the
        // first page already brought is not added again.
        if (items.contains(event.summary)) return
        items.add(0, event.summary)
        recyclerView.adapter?.notifyItemInserted(0)
        recyclerView.scrollToPosition(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RecordDeletedEvent) {
        // The index is read before removal for the same reason. For example, deleting A from [A,
        // B, Bottom] removes row 0 and leaves [B, Bottom]. Deleting B after that leaves only
        // [Bottom], so the list is cleared entirely and the empty state is shown. MAIN runs the
        // handler at once when the event is posted from the main thread.
        val ind = items.indexOf(event.record)
        items.remove(event.record)
        if (items.size == 1) {
            items.clear()
            recyclerView.adapter?.notifyDataSetChanged()
            updateEmptyState()
        } else {
            recyclerView.adapter?.notifyItemRemoved(ind)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: LogoutEvent) {
        // Clears the list and resets the toolbar and avatar to their defaults, so nothing from the
        // signed-out user remains on screen.
        items.clear()
        recyclerView.adapter?.notifyDataSetChanged()

        updateEmptyState()
        supportActionBar?.setTitle(R.string.app_name)
        supportActionBar?.setSubtitle(R.string.def_slogan)
        avatarView.setAvatar(CommonUtils.resolveAvatarUrl(null))
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: LoginSuccessEvent) {
        loginText.visibility = View.GONE
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: RegisterSuccessEvent) {
        loginText.visibility = View.GONE
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: UserUpdatedEvent) {
        refreshUserInfo()
    }

    /**
     * Called only after items may have become empty. INVISIBLE hides the login text while still
     * keeping its space in the layout.
     */
    fun updateEmptyState() {
        if (items.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            loginText.visibility = if (UserSession.hasToken()) View.INVISIBLE else View.VISIBLE
        } else if (emptyView.visibility != View.GONE) {
            emptyView.visibility = View.GONE
        }
    }

    // =============================================================================================
    // Navigation
    // =============================================================================================
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Returning true for every id, including ones not handled here, marks the tapped item as
        // selected.
        when (menuItem.itemId) {
            R.id.action_analysis -> {
                openActivity(this, AnalysisActivity::class.java)
            }
            R.id.action_post_record -> {
                openActivity(this, PostRecordActivity::class.java)
            }
            R.id.action_rank -> {
                openActivity(this, RankActivity::class.java)
            }
            R.id.action_more -> {
                // The popup is anchored to the separate R.id.anchor view rather than to the
                // navigation bar.
                val popupMenu = PopupMenu(this, findViewById(R.id.anchor))
                popupMenu.inflate(R.menu.more)
                popupMenu.setOnMenuItemClickListener(this)
                val menu = popupMenu.menu
                CommonUtils.showOptionalMenuIcons(menu)
                popupMenu.show()
            }
            R.id.action_settings -> {
                openActivity(this, SettingsActivity::class.java)
            }
        }
        return true
    }

    /**
     * Handles only the two popup entries named here. Any other id is still consumed by returning
     * true.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_post_record -> {
                openActivity(this, PostRecordActivity::class.java)
            }
            R.id.action_settings -> {
                openActivity(this, SettingsActivity::class.java)
            }
        }

        return true
    }

    // =============================================================================================
    // View.OnClickListener 运动按钮
    // =============================================================================================
    override fun onClick(view: View) {
        // Opens RunningActivity only when the membership is valid. Otherwise the dialog offers the
        // member screen, and guests count as member type 0 here too.
        if (!UserSession.isMembershipValid()) {
            val builder = AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
            val memberType = if (UserSession.isGuest()) 0 else UserSession.currentUser!!.memberType
            builder
                .setMessage(if (memberType == 0) {
                    "您的试用已过期 ${abs(UserSession.getRemainingTrialDays())} 天"
                } else {
                    "您的会员已过期"
                })
                .setPositiveButton(R.string.member, OpenMemberClickListener(this))
                .create().show()

            return
        }
        startActivity(Intent(this, RunningActivity::class.java))
    }


    override fun onResume() {
        super.onResume()

        // The flag is cleared before the tooltip is built, so one too-short run produces exactly
        // one tooltip on the next resume.
        if (Notifications.runningTooShort) {
            Notifications.runningTooShort = false

            val tooltip = Tooltip(
                this, goButton, R.string.too_short, 0)
            tooltip.reposition()
            Tooltip.hideDelayed(tooltip)
        }
    }
}
