/*
 * Shows one week's running summary. It reads the summary id from the launching intent, binds the
 * toolbar, avatar, goal and comparison views, and fills the date labels from the WeekSummary held
 * in Cache. The activity finishes at once if the id extra is missing, the cache is empty or the
 * cached summary has a different id, so Cache.weekSummary must hold that same summary before
 * launch. Only after the header is bound does it pass itself to a WeekSummaryLoader on
 * CommonUtils.executor.
 */
package com.sellara.runningdiary.ui.summary

import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util.CommonUtils
import com.sellara.runningdiary.R
import app.sync.UserSession
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.WeekSummary
import com.sellara.runningdiary.ui.views.AvatarView
import com.sellara.runningdiary.ui.views.CompareView
import com.sellara.runningdiary.ui.views.SummaryGoalView
import com.sellara.runningdiary.ui.views.WeekBarView

import java.text.SimpleDateFormat
import app.summary.listeners.WeekBarClickListener
import app.summary.listeners.WeekSummaryLoader
import java.util.Calendar
import java.util.Locale

class WeekSummaryActivity : AppCompatActivity() {

    @JvmField
    val dao = AppDatabase.instance.recordDao()
    @JvmField
    var records: List<Record>? = null

    lateinit var weekBar: WeekBarView
    lateinit var summaryGoalView: SummaryGoalView
    lateinit var doneText: TextView
    lateinit var doneImage: ImageView
    lateinit var goalText: TextView
    lateinit var txtDateRange: TextView
    lateinit var txtWeekOfMofY: TextView
    lateinit var txtName: TextView
    lateinit var diaryContainer: LinearLayout
    lateinit var distanceCompareView: CompareView
    lateinit var daysCompareView: CompareView
    lateinit var timeTakenCompareView: CompareView
    /**
     * -1 stands for "no id passed", and onCreate finishes the activity when it sees it.
     */
    var weekSummaryId = -1L
    /**
     * Month abbreviation and two-digit day in the device locale, e.g. "Mar 05".
     */
    val dateFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
    /**
     * Assigned in onCreate only after the cached id matches, and never assigned when the activity
     * finishes early.
     */
    lateinit var summary: WeekSummary
    lateinit var avatarView: AvatarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_week_summary)
        weekSummaryId = intent.getLongExtra("id", -1L)
        if (weekSummaryId == -1L) {
            finish()
            return
        }

        CommonUtils.setupActivity(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        weekBar = findViewById(R.id.weekBar)
        // The listener receives the activity itself rather than the view.
        weekBar.setOnClickListener(WeekBarClickListener(this@WeekSummaryActivity))
        summaryGoalView = findViewById(R.id.summaryGoalView)
        doneText = findViewById(R.id.txtDone)
        doneImage = findViewById(R.id.imgDone)
        goalText = findViewById(R.id.txtGoal)
        txtDateRange = findViewById(R.id.txtGoalTitle)
        txtWeekOfMofY = findViewById(R.id.txtWeekOfMofY)
        txtName = findViewById(R.id.txtName)
        diaryContainer = findViewById(R.id.containerDiary)
        distanceCompareView = findViewById(R.id.distanceCompareView)
        daysCompareView = findViewById(R.id.daysCompareView)
        timeTakenCompareView = findViewById(R.id.timeTakenCompareView)

        avatarView = findViewById(R.id.avatarView)
        avatarView.setAvatar(UserSession.avatarUrl)
        // currentUser is dereferenced with !! only after hasUser() returns true; otherwise the
        // name view keeps its layout text.
        if (UserSession.hasUser())
            txtName.text = UserSession.currentUser!!.displayName

        // Both a null cache (the run branch) and a summary for another week end the activity, so
        // the loader is scheduled only for a matching summary.
        Cache.weekSummary?.apply {
            if (weekSummaryId != id) {
                finish()
                return
            }
            summary = this
            // endId is treated as exclusive: one day is subtracted, so a week from 5 to 12 March
            // shows "Mar 05 ~ Mar 11".
            txtDateRange.text = "${dateFormat.format(summary.startId)} ~ ${dateFormat.format(summary.endId - DateUtils.DAY_IN_MILLIS)}"
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = summary.startId
            // Making the summary's start weekday the first day of the week means WEEK_OF_YEAR and
            // WEEK_OF_MONTH count weeks that begin on that day, and the week bar is given the same
            // start.
            calendar.firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            weekBar.firstDayOfWeek = calendar.firstDayOfWeek
            // The format arguments are, in order, the year, the ordinal week of the year, the
            // short month name and the ordinal week of the month.
            txtWeekOfMofY.text = getString(R.string.week_of_month_of_year,
                    calendar.get(Calendar.YEAR).toString(),
                    CommonUtils.ordinal(calendar.get(Calendar.WEEK_OF_YEAR)),
                    CommonUtils.shortMonthFormat.format(summary.startId),
                    CommonUtils.ordinal(calendar.get(Calendar.WEEK_OF_MONTH)))
        } ?: run {
            finish()
            return
        }
        CommonUtils.executor.execute(WeekSummaryLoader(this))
    }

    /**
     * The toolbar's up arrow acts like Back, and any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
