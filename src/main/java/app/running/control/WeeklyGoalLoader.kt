/*
 * Builds the GoalVm for the current week from stored records and AppPrefs. The week span starts on
 * the preferred first day and lasts seven days, and the records in it are loaded from the DAO. The
 * distance is summed over the whole week and, separately, over records whose id lies within
 * today's start and end. Distinct days of the month with a record are counted. Today's position in
 * the week and the goal, converted to metres, complete the result.
 */
package app.running.control

import app.settings.listeners.AppPrefs
import app.util.setToWeekStart
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.model.GoalVm
import java.util.Calendar
import java.util.Date

object WeeklyGoalLoader {
    /**
     * Obtained once, when the object is first used.
     */
    val recordDao = AppDatabase.instance.recordDao()
    @JvmStatic
    fun buildWeeklyGoal():GoalVm{
        val firstDay = AppPrefs.firstDayOfWeek
        val calendar = Calendar.getInstance().also{
            // firstDayOfWeek is used as a Calendar day-of-week constant (1 = Sunday … 7 =
            // Saturday).
            it.firstDayOfWeek = firstDay
        }
        //calendar after operation,
        //be careful about exposing this variable
        val weekFirstDayEntity = Calendar.getInstance().also {
            it.firstDayOfWeek = firstDay
        }
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        weekFirstDayEntity.setToWeekStart()
        val start = weekFirstDayEntity.timeInMillis
        // end is exactly seven days after the week start.
        weekFirstDayEntity.add(Calendar.DAY_OF_MONTH,7)
        val end = weekFirstDayEntity.timeInMillis

        val list = recordDao.getRecordsInRange(start,end)

        val dayOfweekList = ArrayList<Int>(7)
        //获取今天的起止时间
        val todayCalendar=calendar.apply {
            calendar.set(Calendar.MILLISECOND,0)
            calendar.set(Calendar.SECOND,0)
            calendar.set(Calendar.MINUTE,0)
            calendar.set(Calendar.HOUR_OF_DAY,0)
        }
        val todayStart = todayCalendar.timeInMillis
        todayCalendar.add(Calendar.DAY_OF_MONTH,1)
        val todayEnd = todayCalendar.timeInMillis
        var fc = 0f
        var ntd = 0f
        // The index is ignored, and the list returned by mapIndexed is not used; only the side
        // effects on fc, ntd and dayOfweekList count.
        list.mapIndexed {_,record ->
            if(record.id in todayStart until todayEnd){
                fc+=record.distance
            }
            ntd+=record.distance
            // Date.date is the day of the month in the default time zone, and each value is added
            // once.
            val day = Date(record.startTime).date
            if(!dayOfweekList.contains(day)){
                dayOfweekList.add(day)
            }
        }
        val countDay = dayOfweekList.size
        val goal=AppPrefs.goal
        // Example: firstDay 2 (Monday) and today Sunday (1). Since 1 < 2 this gives 8, so weekDay
        // = 8 - 2 + 1 = 7, while Monday itself gives 1.
        val adaptWeekDay = if(dayOfWeek<firstDay)dayOfWeek+7 else dayOfWeek
        val weekDay = adaptWeekDay - firstDay + 1
        // The goal distance is in kilometres and is multiplied by 1000 so that it is given in
        // metres.
        return GoalVm(weekDay, ntd, goal.distanceKm * 1000f, fc, goal.days, countDay)
    }
}
