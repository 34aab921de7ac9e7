/*
 * Loads the data for the weekly summary screen and hands it to the UI. It reads the week's records
 * into the activity and sums per-day distances into seven values starting at the week's start id.
 * It then fetches one type-1 record with an id below the summary's id and parses it into a
 * WeekSummary. Finally it posts a WeekSummaryUpdater to the week bar with the values, the goal and
 * the summary holder. activity.records is written here and read by WeekBarClickListener, which
 * skips its work while that field is still null.
 */
package app.summary.listeners;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sellara.runningdiary.db.AppDatabase;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.DayDistanceVm;
import com.sellara.runningdiary.model.Goal;
import com.sellara.runningdiary.model.WeekSummary;
import com.sellara.runningdiary.ui.summary.WeekSummaryActivity;

import app.local.dao.RecordDaoImpl;
import app.settings.listeners.AppPrefs;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WeekSummaryLoader implements Runnable {
    public final WeekSummaryActivity activity;

    public WeekSummaryLoader(WeekSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.records = activity.dao.getRecordsInRange(activity.summary.getStartId(), activity.summary.getEndId());
        // The goal is rebuilt from the ordinal of the summary's goal level, so the two enum orders
        // must match.
        Goal goal = Goal.Companion.fromInt(activity.summary.getGoalLevel().ordinal());
        List<DayDistanceVm> vm = AppDatabase.instance.recordDao().getDayDistances(activity.summary.getStartId(), activity.summary.getEndId());
        ArrayList<Float> weekValues;
        // With no day distances the activity is finished, yet the method goes on and still posts
        // the updater with an empty list.
        if (vm.isEmpty()) {
            activity.finish();
            weekValues = new ArrayList<>();
        } else {
            // Capacity 31 covers every possible day-of-month key.
            HashMap<Integer, Float> map = new HashMap<>(31);
            // 按日分组并累计距离
            LinkedHashMap<Integer, List<DayDistanceVm>> byDay = new LinkedHashMap<>();
            for (DayDistanceVm item : vm) {
                Integer day = item.getDay();
                List<DayDistanceVm> dayItems = byDay.get(day);
                if (dayItems == null) {
                    dayItems = new ArrayList<>();
                    byDay.put(day, dayItems);
                }
                dayItems.add(item);
            }
            for (Map.Entry<Integer, List<DayDistanceVm>> entry : byDay.entrySet()) {
                // Summing in double and narrowing once limits rounding error when a day has many
                // runs.
                double sum = 0;
                for (DayDistanceVm item : entry.getValue()) {
                    sum += (double) item.getDistance();
                }
                map.put(entry.getKey(), (float) sum);
            }
            Calendar calendar = Calendar.getInstance();
            // The walk starts at the summary's start id and adds one day per step, seven steps in
            // all, since the loop runs for v = 0 through 6.
            calendar.setFirstDayOfWeek(AppPrefs.getFirstDayOfWeek());
            calendar.setTimeInMillis(activity.summary.getStartId());
            weekValues = new ArrayList<>(7);
            int v = 0;
            do {
                // Keys are days of the month, so a week crossing a month end still lines up:
                // starting on the 30th of a 31-day month it reads keys 30, 31, 1, 2, 3, 4 and 5,
                // and a day with no entry contributes 0.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Float f = map.containsKey(day) ? map.get(day) : 0.0F;
                weekValues.add(f);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            } while (++v <= 6);
        }

        // 周记录
        Ref.ObjectRef<WeekSummary> summary = new Ref.ObjectRef<>();
        RecordDaoImpl dao = (RecordDaoImpl) activity.dao;
        // A hand-written Room query with two bound arguments, the summary id as the upper bound on
        // record id and type 1, taking whatever single row the query returns first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM record where id <? and type=? limit 1", 2);
        query.bindLong(1, activity.summary.getId());
        query.bindLong(2, 1);
        // Room forbids this blocking query inside a suspending transaction; the assert throws in
        // that case.
        dao.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.db, query, false, null);
        Record record;
        try {
            // Every column index is resolved before reading, so a missing column throws
            // IllegalArgumentException here rather than yielding wrong fields.
            int averageAltitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "averageAltitude");
            int averageSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "averageSpeed");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
            int gpsTimeTakenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gpsTimeTaken");
            int gpsDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gpsDistance");
            int sensorTimeTakenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sensorTimeTaken");
            int sensorDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sensorDistance");
            int calorieIndex = CursorUtil.getColumnIndexOrThrow(cursor, "calorie");
            int stepCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stepCount");
            int stepFrequencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stepFrequency");
            int stepLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stepLength");
            int gpsStartOnStepIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gpsStartOnStep");
            int gpsStartOnTimeTakenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gpsStartOnTimeTaken");
            int timeTakenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeTaken");
            int paceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pace");
            int stdDevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stdDev");
            int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            if (cursor.moveToFirst()) {
                record = new Record();
                record.setAverageAltitude(cursor.getFloat(averageAltitudeIndex));
                record.setAverageSpeed(cursor.getFloat(averageSpeedIndex));
                record.setId(cursor.getLong(idIndex));
                record.setStartTime(cursor.getLong(startTimeIndex));
                record.setEndTime(cursor.getLong(endTimeIndex));
                record.setGpsTimeTaken(cursor.getInt(gpsTimeTakenIndex));
                record.setGpsDistance(cursor.getFloat(gpsDistanceIndex));
                record.setSensorTimeTaken(cursor.getInt(sensorTimeTakenIndex));
                record.setSensorDistance(cursor.getFloat(sensorDistanceIndex));
                record.setCalorie(cursor.getFloat(calorieIndex));
                record.setStepCount(cursor.getInt(stepCountIndex));
                record.setStepFrequency(cursor.getFloat(stepFrequencyIndex));
                record.setStepLength(cursor.getFloat(stepLengthIndex));
                record.setGpsStartOnStep(cursor.getInt(gpsStartOnStepIndex));
                record.setGpsStartOnTimeTaken(cursor.getInt(gpsStartOnTimeTakenIndex));
                record.setTimeTaken(cursor.getInt(timeTakenIndex));
                record.setPace(cursor.getFloat(paceIndex));
                record.setStdDev(cursor.getFloat(stdDevIndex));
                record.setThumb(cursor.getBlob(thumbIndex));
                record.setDistance(cursor.getFloat(distanceIndex));
                record.setType(cursor.getInt(typeIndex));
                // userId alone is null-checked, so a NULL maps to a null Integer instead of 0.
                record.setUserId(cursor.isNull(userIdIndex) ? null
                        : Integer.valueOf(cursor.getInt(userIdIndex)));
            } else {
                record = null;
            }
        } finally {
            // Closing the cursor and releasing the pooled query in finally returns both even when
            // a column lookup throws.
            cursor.close();
            query.release();
        }
        // With no matching row the holder's element stays null, and the updater receives that
        // empty holder.
        if (record != null) {
            summary.element = WeekSummary.Companion.parse(record);
        }

        // View.post runs the updater on the main thread through the bar's message queue.
        activity.weekBar.post(new WeekSummaryUpdater(activity, weekValues, goal, summary));
    }
}
