/*
 * Searches back from the week before the current one, using the user's first day of week, for the
 * latest week that has type-0 records. If that week has no type-1 rows, it builds a WeekSummary
 * from the week's records, stores it as a record and posts WeekSummaryAddedEvent. The search stops
 * at the first week with type-0 records, whether or not that week is summarized.
 */
package app.util;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.Cst;
import com.sellara.runningdiary.model.Goal;
import com.sellara.runningdiary.model.WeekSummary;

import app.local.dao.RecordDaoImpl;
import app.model.data.WeekSummaryAddedEvent;
import app.diary.list.RecordQueries;
import app.settings.listeners.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public final class WeekSummaryTask implements Runnable {
  public final MainActivity activity;

  public WeekSummaryTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    RecordQueries recordQueries = activity.recordQueries;
    Objects.requireNonNull(recordQueries);
    Calendar calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(AppPrefs.getFirstDayOfWeek());
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(calendar, "cld");
    CommonUtilsKt.setToWeekStart(calendar);
    // The current week's start ends the first window, so the current week is never summarized.
    long weekEnd = calendar.getTimeInMillis();
    // The window becomes the previous week, from its start up to this week's start.
    calendar.add(Calendar.DATE, -7);
    long weekStart = calendar.getTimeInMillis();
    // Steps back one week at a time until a week with records is found
    while (true) {
      RecordDaoImpl dao = (RecordDaoImpl) RecordQueries.recordDao;
      // Any week with type-0 records ends the search. The nested checks decide whether that week
      // gets a summary.
      if (dao.countByTypeInRange(weekStart, weekEnd, 0) > 0) {
        // If the window holds any type-1 row, the task returns without writing anything.
        if (dao.countByTypeInRange(weekStart, weekEnd, 1) <= 0) {
          // The calendar moves to the found week's start. WEEK_OF_YEAR, YEAR, the day windows and
          // the week mask below are all read from it.
          calendar.setTimeInMillis(weekStart);
          List<Record> items = dao.getRecordsInRange(weekStart, weekEnd);
          ArrayList<Record> records = (ArrayList) items;
          if (!records.isEmpty()) {
            recordQueries.buildWeekMask(items, calendar);
            WeekSummary summary = new WeekSummary();
            // The summary id sits just before the next week's start. For example, a weekEnd of
            // 1000000 gives id 999999, or 999998 if a record already has id 999999.
            long id = weekEnd - 1L;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from record where id=?", 1);
            query.bindLong(1, id);
            dao.db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.db, query, false, null);
            int count;
            try {
              // A cursor with no row counts as zero.
              count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
              // The cursor and query are released even if reading throws.
              cursor.close();
              query.release();
            }
            summary.setId(count > 0 ? id - 1L : id);
            summary.setStartId(weekStart);
            summary.setEndId(weekEnd);
            summary.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
            float distance = 0.0f;
            // Distances are summed as floats, and the goal check below divides the total by 1000
            // before comparing it with the goal's km.
            for (Record record : records) {
              distance += record.getDistance();
            }
            summary.setDistance(distance);
            long dayStart = calendar.getTimeInMillis();
            long dayLength = Cst.oneDayMs;
            // Each day window is one Cst.oneDayMs long and moves forward by that amount. Days are
            // therefore fixed-length steps from the week start, not calendar dates.
            long dayEnd = dayStart + dayLength;
            // Seven day windows from the week start are checked, since day runs 1 to 7; days ends
            // between 0 and 7.
            int day = 0;
            int days = 0;
            // Counts the days of the week that have at least one record
            while (true) {
              day++;
              boolean hasRecord = false;
              for (Record record : records) {
                long recordId = record.getId();
                // Record ids are compared with millisecond bounds, so an id in the range dayStart
                // (inclusive) to dayEnd (exclusive) places the record on that day.
                if (dayStart <= recordId && recordId < dayEnd) {
                  hasRecord = true;
                  break;
                }
              }
              if (hasRecord) {
                days++;
              }
              long nextEnd = dayEnd + dayLength;
              if (day > 6) {
                break;
              }
              dayStart = dayEnd;
              dayEnd = nextEnd;
            }
            summary.setDays(days);
            // The mask comes from the same records and the week-start calendar.
            summary.setFlags(RecordQueries.INSTANCE.buildWeekMask(items, calendar));
            summary.setTimes(records.size());
            int timeTaken = 0;
            for (Record record : records) {
              timeTaken += record.getTimeTaken();
            }
            summary.setTimeTaken(timeTaken);
            float calorie = 0.0f;
            for (Record record : records) {
              calorie += record.getCalorie();
            }
            summary.setCalorie(calorie);
            summary.setGoalLevel(AppPrefs.getGoal().getLevel());
            Goal goal = AppPrefs.getGoal();
            // The goal counts as finished if either target is met. For example, with a 20 km goal,
            // a summed distance of 20500 gives 20.5 and passes; reaching the goal's day count
            // passes no matter the distance.
            summary.setGoalFinished(goal.getDistanceKm() <= summary.getDistance() / 1000f || goal.getDays() <= summary.getDays());
            summary.setYear(calendar.get(Calendar.YEAR));
            Record record = summary.toRecord();
            // The summary is stored before the event is posted, so listeners get a record that is
            // already inserted.
            RecordQueries.recordDao.insert(record);
            CommonUtilsKt.postEvent(new WeekSummaryAddedEvent(summary, record));
            return;
          }
        }
        // This path is reached when the week has type-0 records but also a type-1 row, or when
        // getRecordsInRange returns nothing. Either way the task ends without checking older
        // weeks.
        return;
      }
      // If no type-0 record exists before this window, no older week is left to try and the task
      // ends.
      if (dao.countByTypeInRange(0L, weekStart, 0) <= 0) {
        return;
      }
      weekEnd = weekStart;
      // 604800000 ms is 7 × 86400000, one week, so the window slides back by exactly one week and
      // the old start becomes the new end.
      weekStart -= (long) 604800000;
    }
  }
}
