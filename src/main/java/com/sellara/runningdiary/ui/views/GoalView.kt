/*
 * Shows a goal's distance, days and week progress as three rows of text and bars, inflated from a
 * layout picked by attribute. In each bar, secondaryProgress is the total done and progress is the
 * part done before today, so today's share appears as the secondary band.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import app.util.Styleables
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.GoalVm
import kotlin.math.roundToInt
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.max

class GoalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  ConstraintLayout(context, attrs, 0) {
  private val distanceText: TextView
  private val distanceDoneText: TextView
  private val distanceProgress: ProgressBar
  private val daysText: TextView
  private val daysProgress: ProgressBar
  private val daysDoneText: TextView
  private val weekText: TextView
  private val weekProgress: ProgressBar
  private val weekTitleText: TextView

  fun setGoal(goal: GoalVm) {

    // Raising max to the finished amount keeps an overshot goal inside the bar; goal 10000,
    // finished 12000 and today 3000 give max 12000, a remaining 0 shown against 10, progress 9000
    // and secondary 12000.
    val maxDistance = max(goal.distance, goal.distanceFinished)
    val leftDistance = goal.distance - goal.distanceFinished
    val leftDisVal: Float =   if (leftDistance < 0) 0f else leftDistance

    val commonUtils = CommonUtils.instance
    distanceText.text =
      commonUtils.formatNumber(leftDisVal / 1000f) + "/" + commonUtils.formatNumber(
        goal.distance.toFloat() / 1000f)   + " km"

    distanceProgress.max = (maxDistance).roundToInt()

    distanceProgress.progress = (goal.distanceFinished - goal.distanceToday).roundToInt()

    distanceProgress.secondaryProgress = (goal.distanceFinished).roundToInt()

    distanceDoneText.text = commonUtils.formatNumber(goal.distanceFinished / 1000f) + "km 已达成"

    // Remaining days are clamped at zero, like the remaining distance.
    val leftDays = goal.days - goal.daysFinished

    val leftDaysVal = if (leftDays < 0) 0 else leftDays

    daysText.text = "$leftDaysVal/${goal.days}"

    daysDoneText.text = "${goal.daysFinished}天 已达成"

    daysProgress.max = max(goal.daysFinished, goal.days)

    daysProgress.secondaryProgress = goal.daysFinished
    daysProgress.progress = goal.daysFinished - goal.today

    // A dayOrderInWeek of 3 shows 4/7, with secondary 3 and progress 2, so the current day forms
    // the secondary segment.
    weekText.text = "${7 - goal.dayOrderInWeek}/7"

    // Pattern E gives the short weekday name in the default locale.
    weekTitleText.text = "今天是 ${SimpleDateFormat("E").format(Date())}"
    weekProgress.max = 7

    weekProgress.secondaryProgress = goal.dayOrderInWeek
    weekProgress.progress = goal.dayOrderInWeek - 1
  }

  init {
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.GoalView)
    val layoutId = typedArray.getResourceId(3, R.layout.view_goal_on_dark)
    typedArray.recycle()
    // Inflates into this view; with no parent yet, rootView is this view itself, so the lookups
    // below search the inflated children.
    View.inflate(context, layoutId, this)

    distanceText = rootView.findViewById(R.id.txt_km)
    distanceDoneText = rootView.findViewById(R.id.txt_km_title)
    distanceProgress = rootView.findViewById(R.id.pgs_km)

    daysText = rootView.findViewById(R.id.txt_day)
    daysProgress = rootView.findViewById(R.id.pgs_day)
    daysDoneText = rootView.findViewById(R.id.txt_day_title)

    weekText = rootView.findViewById(R.id.txt_week)
    weekProgress = rootView.findViewById(R.id.pgs_week)
    weekTitleText = rootView.findViewById(R.id.txt_week_title)

  }
}
