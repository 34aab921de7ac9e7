package app.util;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.entity.Record;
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

/**
 * Builds and stores a summary for at most one past week per run, then posts it as an event.
 */
public final class WeekSummaryTask implements Runnable {
  public final MainActivity activity;

  public WeekSummaryTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    RecordQueries scheduler = activity.scheduler;
    Objects.requireNonNull(scheduler);
    Calendar obj = Calendar.getInstance();
    // The first day of week must be set before setToWeekStart so the week boundary follows it.
    obj.setFirstDayOfWeek(AppPrefs.getFirstOpenState());
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "cld");
    CommonUtilsKt.setToWeekStart(obj);
    long timeInMillis = obj.getTimeInMillis();
    // Field 5 is Calendar.DATE, so the window becomes the previous week, from its start up to this
    // week's start.
    obj.add(5, -7);
    long timeInMillis2 = obj.getTimeInMillis();
    // Steps back one week at a time until a week with records is found
    while (true) {
      RecordDaoImpl dao = (RecordDaoImpl) RecordQueries.recordDao;
      // A week with type-0 records is summarized only if it has no type-1 record; otherwise the
      // run ends.
      if (dao.countByTypeInRange(timeInMillis2, timeInMillis, 0) > 0) {
        if (dao.countByTypeInRange(timeInMillis2, timeInMillis, 1) <= 0) {
          obj.setTimeInMillis(timeInMillis2);
          List<Record> items = dao.getRecordsInRange(timeInMillis2, timeInMillis);
          ArrayList<Record> records = (ArrayList) items;
          if (!records.isEmpty()) {
            scheduler.buildWeekMask(items, obj);
            WeekSummary obj2 = new WeekSummary();
            long j = timeInMillis - 1L;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from record where id=?", 1);
            query.bindLong(1, j);
            dao.db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.db, query, false, null);
            int count;
            try {
              count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
              cursor.close();
              query.release();
            }
            // The id is week end minus 1 ms, or minus 2 if that id exists; e.g. end 1000 gives
            // 999, else 998.
            obj2.setId(count > 0 ? j - 1L : j);
            obj2.setStartId(timeInMillis2);
            obj2.setEndId(timeInMillis);
            obj2.setWeekOfYear(obj.get(3));
            float f = 0.0f;
            for (Record record : records) {
              f += record.getDistance();
            }
            obj2.setDistance(f);
            long j3 = obj.getTimeInMillis();
            long dayLength = 86400000;
            long j4 = j3 + dayLength;
            // Seven day windows from the week start are checked, since i runs 1 to 7; days ends
            // between 0 and 7.
            int i = 0;
            int i2 = 0;
            // Counts the days of the week that have at least one record
            while (true) {
              i++;
              boolean hasRecord = false;
              for (Record record : records) {
                long recordId = record.getId();
                if (j3 <= recordId && recordId < j4) {
                  hasRecord = true;
                  break;
                }
              }
              if (hasRecord) {
                i2++;
              }
              long nextEnd = j4 + dayLength;
              if (i > 6) {
                break;
              }
              j3 = j4;
              j4 = nextEnd;
            }
            obj2.setDays(i2);
            obj2.setFlags(RecordQueries.INSTANCE.buildWeekMask(items, obj));
            obj2.setTimes(records.size());
            int i3 = 0;
            for (Record record : records) {
              i3 += record.getTimeTaken();
            }
            obj2.setTimeTaken(i3);
            float f2 = 0.0f;
            for (Record record : records) {
              f2 += record.getCalorie();
            }
            obj2.setCalorie(f2);
            obj2.setGoalLevel(AppPrefs.getGoal().getLevel());
            Goal goal = AppPrefs.getGoal();
            // Meeting either the distance goal or the days goal counts as finished.
            obj2.setGoalFinished(goal.getDistanceKm() <= obj2.getDistance() / 1000f || goal.getDays() <= obj2.getDays());
            obj2.setYear(obj.get(1));
            Record e = obj2.toRecord();
            ((RecordDaoImpl) RecordQueries.recordDao).insert(e);
            CommonUtilsKt.postEvent(new WeekSummaryAddedEvent(obj2, e));
            return;
          }
        }
        return;
      }
      // With no type-0 record before the window, the walk stops; otherwise it steps back 604800000
      // ms, one week.
      if (dao.countByTypeInRange(0L, timeInMillis2, 0) <= 0) {
        return;
      }
      timeInMillis = timeInMillis2;
      timeInMillis2 -= (long) 604800000;
    }
  }
}
