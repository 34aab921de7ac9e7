/*
 * A screen showing the user's profile and running statistics. onCreate binds every view to its
 * lateinit field, shows the profile and stored goal, then hands the activity to DataLoadRunnable
 * on CommonUtils.executor and registers for events. The avatar, name and slogan all open the user
 * info screen. A UserUpdatedEvent re-runs refreshProfile, and the subscription lasts from the end
 * of onCreate until onDestroy.
 */
package com.sellara.runningdiary.ui.analysis

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.CrystalActivity
import com.sellara.runningdiary.ui.account.UserInfoActivity
import com.sellara.runningdiary.ui.views.AvatarView
import com.sellara.runningdiary.ui.views.MonthView
import com.sellara.runningdiary.ui.views.NextGoalView
import com.sellara.runningdiary.ui.views.RingView
import com.sellara.runningdiary.ui.views.YearView

import app.util.CommonUtils
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import app.sync.UserSession
import app.model.data.UserUpdatedEvent
import app.achievement.query.AnalysisToggleListener
import app.achievement.query.DataLoadRunnable
import app.settings.listeners.AppPrefs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each lateinit view field is assigned only in onCreate, so reading one before that throws
 * UninitializedPropertyAccessException.
 */
class AnalysisActivity : CrystalActivity(), View.OnClickListener {
    lateinit var distanceText: TextView
    lateinit var timeTakenText: TextView
    lateinit var timesText: TextView

    lateinit var txtName: TextView
    lateinit var txtSlogan: TextView
    lateinit var avatarView: AvatarView

    lateinit var calendarView: MonthView
    lateinit var yearView: YearView

    lateinit var goalView: NextGoalView
    lateinit var txtGoal: TextView

    lateinit var longestDistanceLabel: TextView
    lateinit var longestDistanceText: TextView

    lateinit var longestTimeTakenLabel: TextView
    lateinit var longestTimeTakenText: TextView

    lateinit var fastestPaceLabel: TextView
    lateinit var fastestPaceText: TextView

    lateinit var percentageText: TextView
    lateinit var positionText: TextView
    lateinit var scoreText: TextView

    lateinit var fireText: TextView
    lateinit var nextLevelText: TextView
    lateinit var cupText: TextView
    lateinit var levelText: TextView
    lateinit var ringView: RingView

    lateinit var otherLinearLayout: LinearLayout

    override val layoutId: Int
        get() = R.layout.activity_analysis

    override fun initialize() {
        backgroundColor = getColor(R.color.analysis)
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from the main
     * thread, so views are touched only there. The UserUpdatedEvent payload is ignored; any such event
     * just reloads the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: UserUpdatedEvent) {
        refreshProfile()
    }

    /**
     * The avatar is set from UserSession even when there is no user. Name and slogan are changed
     * only when a user exists; otherwise they keep their previous text. The `!!` relies on
     * hasUser() meaning currentUser is non-null.
     */
    fun refreshProfile() {
        avatarView.setAvatar(UserSession.avatarUrl)
        if (UserSession.hasUser()) {
            val user = UserSession.currentUser!!
            txtName.setText(user.displayName)
            val slogan = user.slogan
            // A null slogan, or one with only whitespace such as "  ", hides the view instead of
            // showing an empty line.
            if (slogan == null || slogan.isBlank()) {
                txtSlogan.visibility = View.GONE
            } else {
                txtSlogan.visibility = View.VISIBLE
                txtSlogan.setText(user.slogan)
            }
        }
    }

    /**
     * The clicked view is not checked, so a click on the avatar, slogan or name always opens
     * UserInfoActivity.
     */
    override fun onClick(v: View) {
        run {
            val intent = Intent(this, UserInfoActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All views must be bound before refreshProfile, the background load and the event
        // registration below, because each of them reaches these fields.
        distanceText = findViewById<TextView>(R.id.txtDistance)
        timeTakenText = findViewById<TextView>(R.id.txt_time_taken)
        timesText = findViewById<TextView>(R.id.txt_times)
        txtName = findViewById<TextView>(R.id.txtName)
        txtSlogan = findViewById<TextView>(R.id.txtSlogan)
        avatarView = findViewById<AvatarView>(R.id.avatarView)
        avatarView.setOnClickListener(this)
        txtSlogan.setOnClickListener(this)
        txtName.setOnClickListener(this)
        calendarView = findViewById<MonthView>(R.id.calendarView)
        // The week start preference is read once here, so a later change shows only after the
        // activity is recreated.
        calendarView.firstDayOfWeek = AppPrefs.firstDayOfWeek
        yearView = findViewById<YearView>(R.id.yearView)
        goalView = findViewById<NextGoalView>(R.id.viewGoal)
        txtGoal = findViewById<TextView>(R.id.txtGoal)
        longestDistanceLabel = findViewById<TextView>(R.id.txtLongestDistanceId)
        longestDistanceText = findViewById<TextView>(R.id.txtLongestDistance)
        longestTimeTakenLabel = findViewById<TextView>(R.id.txtLongestTimeTakenId)
        longestTimeTakenText = findViewById<TextView>(R.id.txtLongestTimeTaken)
        fastestPaceText = findViewById<TextView>(R.id.txtFastestPace)
        fastestPaceLabel = findViewById<TextView>(R.id.txtFastestPaceId)
        percentageText = findViewById<TextView>(R.id.txtPercentage)
        positionText = findViewById<TextView>(R.id.txtPosition)
        scoreText = findViewById<TextView>(R.id.txtScore)
        fireText = findViewById<TextView>(R.id.txtFire)
        nextLevelText = findViewById<TextView>(R.id.txtNextLevel)
        cupText = findViewById<TextView>(R.id.txtCup)
        levelText = findViewById<TextView>(R.id.txtLevel)
        ringView = findViewById<RingView>(R.id.ringView)
        otherLinearLayout = findViewById<LinearLayout>(R.id.linearLayoutOther)
        ringView.setOnClickListener(AnalysisToggleListener(this))
        refreshProfile()
        // The goal preference is shown through its toString with no formatting.
        txtGoal.setText(AppPrefs.goal.toString())
        // Statistics are loaded off the main thread
        CommonUtils.executor.execute(DataLoadRunnable(this))
        // Registration comes last, so a delivered UserUpdatedEvent always finds the views bound.
        registerSubscriber(this)
    }

    public override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views of a destroyed
        // activity; it pairs with the registration in onCreate.
        unregisterSubscriber(this)
        super.onDestroy()
    }
}
