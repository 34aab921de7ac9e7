/*
 * Loads one run record and its recorded track for the detail screen, turns them into chart data,
 * and hands the results to the UI thread. run() first checks the shared Cache by the activity's
 * recordId. On a miss it reads the record row through Room and the track through TrackReader. If
 * no track is found locally, it downloads the track binary through the record API and
 * BinDownloader, then reads it again. Without a track it posts tasks that clear extra views and
 * show only the record's figures. With a track it fills the activity's segments, schedules the map
 * fragment, builds speed, altitude, steps and standard deviation charts, and posts them together
 * in one RefreshDetailTask. Database and network calls run synchronously on the calling thread,
 * while every view change is posted.
 */
package app.detail.action;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.db.AppDatabase;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.Cache;
import com.sellara.runningdiary.model.GoalVm;
import com.sellara.runningdiary.model.PTrack;
import com.sellara.runningdiary.model.RecordCache;
import com.sellara.runningdiary.ui.information.DetailActivity;
import com.sellara.runningdiary.ui.views.LineChartCardView1;
import com.sellara.runningdiary.ui.views.LineChartCardView3;
import com.sellara.runningdiary.ui.views.MapCtrlView;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.util.CommonUtils;
import app.util.CommonUtilsKt;
import app.remote.api.ApiClient;
import app.remote.api.RecordApi;
import app.local.dao.RecordDaoImpl;
import app.sync.TrackReader;
import app.sync.UserSession;
import app.running.control.WeeklyGoalLoader;
import app.ui.widgets.ChartCardView;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A Runnable that takes all of its input from the DetailActivity it holds: helper, recordId, the
 * chart cards and the views it posts to. It writes its results back into that activity's record,
 * track and segments.
 */
public final class ChartLoadTask implements Runnable {
    public final DetailActivity activity;

    public ChartLoadTask(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DetailActivity activity = this.activity;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
        // The same helper is used twice: here to download the track binary, and later through its
        // static dao to query the standard deviation history.
        BinDownloader helper = activity.helper;
        long recordId = activity.recordId;
        Objects.requireNonNull(helper);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "context");
        Cache cache = Cache.INSTANCE;
        RecordCache recordCache;
        // On a cache hit, both record and track come from the cache entry and no database or
        // network work happens. The null check below throws if the map holds a null value for this
        // id.
        if (cache.getRecords().containsKey(recordId)) {
            Log.i("RunningDiaryLog", "缓存已找到，已从缓存中获取");
            recordCache = (RecordCache) cache.getRecords().get(recordId);
            kotlin.jvm.internal.Intrinsics.checkNotNull(recordCache);
        } else {
            Log.i("RunningDiaryLog", "没有缓存，从数据库中获取");
            RecordDaoImpl recordDao = (RecordDaoImpl) AppDatabase.instance.recordDao();
            Objects.requireNonNull(recordDao);
            // The query has one bound argument. A query acquired from Room's pool must be
            // released, which the finally block does.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM record where id =?", 1);
            query.bindLong(1, recordId);
            // Room's guard that this blocking query is not running inside a suspending
            // transaction.
            recordDao.db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(recordDao.db, query, false, null);
            Record record;
            try {
                // Each column index is looked up once by name before any row is read. A missing
                // column throws here, before moveToFirst.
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
                // Only the first row is read. With no matching row, record stays null, and that
                // null is carried into every RecordCache built below.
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
                    // userId is the only column checked for SQL NULL and becomes a null Integer.
                    // The other columns are read as primitives, so a NULL there reads as 0.
                    record.setUserId(cursor.isNull(userIdIndex) ? null
                            : Integer.valueOf(cursor.getInt(userIdIndex)));
                } else {
                    record = null;
                }
            } finally {
                // Runs even when a column lookup throws, so the cursor is always closed and the
                // pooled query is always returned.
                cursor.close();
                query.release();
            }
            // The local track is tried first; a non-null result skips the network entirely.
            PTrack.Track track = TrackReader.INSTANCE.readTrack(activity, recordId);
            if (track != null) {
                recordCache = new RecordCache(record, track);
            } else {
                // No local track file: download it and read it again
                try {
                    Object recordService = ApiClient.INSTANCE.getRecordApi();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recordService, "<get-record>(...)");
                    // execute() blocks the calling thread until the request finishes and sends the
                    // session's auth header.
                    Response response = ((RecordApi) recordService)
                            .getRecordBin(UserSession.INSTANCE.getAuthHeader(), recordId).execute();
                    // Every failure path (a non-2xx status, an empty body, a failed download, or
                    // any exception) yields a RecordCache with a null track. The screen then falls
                    // back to record-only display instead of failing.
                    if (!response.isSuccessful()) {
                        recordCache = new RecordCache(record, null);
                    } else {
                        Object body = response.body();
                        if (body == null) {
                            recordCache = new RecordCache(record, null);
                        } else {
                            ResponseBody responseBody = (ResponseBody) body;
                            kotlin.jvm.internal.Intrinsics.checkNotNull(responseBody);
                            // The second readTrack is only tried when downloadBin returns true,
                            // and even then it may return null, which also leads to the no-track
                            // branch.
                            if (!helper.downloadBin(responseBody, recordId, activity)) {
                                recordCache = new RecordCache(record, null);
                            } else {
                                PTrack.Track track2 = TrackReader.INSTANCE.readTrack(activity, recordId);
                                recordCache = new RecordCache(record, track2);
                            }
                        }
                    }
                } catch (Exception e) {
                    recordCache = new RecordCache(record, null);
                }
            }
        }

        // No track means no map and no charts; only the record's own figures are shown.
        if (recordCache.getTrack() == null) {
            FrameLayout avatarView = activity.avatarView;
            if (avatarView == null) {
                // avatarView is a lateinit property: reading it unset throws
                // UninitializedPropertyAccessException, so the following throw null is never
                // reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("avatarView");
                throw null;
            }
            // Both tasks go to avatarView's queue, so they run on the UI thread in posting order:
            // views are cleared first, then the record is refreshed.
            avatarView.post(new ClearExtraViewsTask(activity));
            // The run's own figures still show.
            activity.record = recordCache.getRecord();
            // All chart arguments are null here, so RefreshDetailTask receives only the record and
            // the weekly goal.
            avatarView.post(new RefreshDetailTask(activity, WeeklyGoalLoader.buildWeeklyGoal(), null, null, null, null, null, null, null));
        } else {
            Record record2 = recordCache.getRecord();
            activity.record = record2;
            MapCtrlView mapCtrlView = activity.mapCtrlView;
            // The map control is optional. When it is absent the distance is simply not set, but a
            // null record still throws below when it is present.
            if (mapCtrlView != null) {
                if (record2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("record");
                    throw null;
                }
                mapCtrlView.setDistance(record2.getDistance());
            }
            PTrack.Track track = recordCache.getTrack();
            activity.track = track;
            kotlin.jvm.internal.Intrinsics.checkNotNull(track);
            // Collect every line of the track as a list of {latitude, longitude} pairs
            for (PTrack.Line line : track.getLinesList()) {
                ArrayList lineSegment = new ArrayList<>(line.getPointsCount());
                for (PTrack.Point point : line.getPointsList()) {
                    lineSegment.add(new double[]{point.getLatitude(), point.getLongitude()});
                }
                activity.getSegments().add(lineSegment);
            }
            // Posted only after all segments are added, and delayed by 370 ms on the map
            // container's queue.
            activity.getMapViewsContainer().postDelayed(new AttachMapFragmentTask(activity), 370L);

            PTrack.Track currentTrack = activity.track;
            kotlin.jvm.internal.Intrinsics.checkNotNull(currentTrack);
            List<Float> floatList = currentTrack.getChart().getSpeedsList();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(floatList, "track!!.chart.speedsList");
            LineChartCardView1 speedCard = activity.speedChartCard;
            if (speedCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
                throw null;
            }
            // Speed and altitude both go through createLineData with the matching card; they
            // differ only in the boolean flag, true for speed and false for altitude.
            LineData speedData = activity.createLineData(floatList, speedCard, true);
            speedCard = activity.speedChartCard;
            if (speedCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardSpeed");
                throw null;
            }
            Record currentRecord = activity.record;
            if (currentRecord == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("record");
                throw null;
            }
            // The reference line is the record's average speed scaled by 3.6 (metres per second to
            // km/h); for example, 2.5 gives a line at 9.0.
            LimitLine speedCompareLine = speedCard.createLimitLine(
                    currentRecord.getAverageSpeed() * 3.6F, "");

            currentTrack = activity.track;
            kotlin.jvm.internal.Intrinsics.checkNotNull(currentTrack);
            List<Float> altitudeList = currentTrack.getChart().getAltitudesList();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(altitudeList, "track!!.chart.altitudesList");
            LineChartCardView1 altitudeCard = activity.altitudeChartCard;
            if (altitudeCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
                throw null;
            }
            LineData altitudeData = activity.createLineData(altitudeList, altitudeCard, false);
            altitudeCard = activity.altitudeChartCard;
            if (altitudeCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardAltitude");
                throw null;
            }
            currentRecord = activity.record;
            if (currentRecord == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("record");
                throw null;
            }
            // The altitude reference line uses the record's average altitude as it is, without
            // scaling.
            LimitLine countStaticLine = altitudeCard.createLimitLine(
                    currentRecord.getAverageAltitude(), "");

            currentTrack = activity.track;
            kotlin.jvm.internal.Intrinsics.checkNotNull(currentTrack);
            Map stepsMap = currentTrack.getChart().getStepsMap();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stepsMap, "track!!.chart.stepsMap");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepsMap, "$this$toSortedMap");
            // Copying into a TreeMap sorts the step samples by ascending key. That order drives
            // both the summary and the chart entries below.
            TreeMap sortedSteps = new TreeMap<>(stepsMap);
            // The summary text holds the number of step samples and the largest key, formatted as
            // a duration. It is built with deep indentation and trimmed below.
            StringBuilder builder = new StringBuilder("\n               数量： ").append(sortedSteps.size())
                    .append(" \n               结束时间：");
            CommonUtils commonUtils = CommonUtils.INSTANCE;
            // Largest key of the steps map, or null when it is empty
            Iterator keyIterator = sortedSteps.entrySet().iterator();
            // Finds the largest key. The TreeMap is sorted, so this is its last key; for keys {60,
            // 120, 180} the result is 180. An empty map gives null, which is formatted as 0.
            Integer lastKey;
            if (!keyIterator.hasNext()) {
                lastKey = null;
            } else {
                lastKey = (Integer) ((Map.Entry) keyIterator.next()).getKey();
                while (keyIterator.hasNext()) {
                    Integer key = (Integer) ((Map.Entry) keyIterator.next()).getKey();
                    if (lastKey.compareTo(key) < 0) {
                        lastKey = key;
                    }
                }
            }
            String stepCountAnalysis = builder
                    .append(commonUtils.formatDuration(lastKey == null ? 0 : lastKey.intValue()))
                    .append("\n            ").toString();

            // Remove the common indent of the summary text (trimIndent)
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepCountAnalysis, "$this$trimIndent");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepCountAnalysis, "$this$replaceIndent");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter("", "newIndent");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepCountAnalysis, "$this$lines");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepCountAnalysis, "$this$lineSequence");
            // From here the summary text is trimmed the way Kotlin's trimIndent does it: split
            // into lines, find the smallest indent of the non-blank lines, strip that much from
            // each line, and drop a blank first or last line.
            String[] delimiters = {"\r\n", "\n", "\r"};
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stepCountAnalysis, "$this$splitToSequence");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(delimiters, "delimiters");
            List delimiterList = java.util.Arrays.asList(delimiters);
            List lines = kotlin.text.StringsKt.lines(stepCountAnalysis);
            // Blank lines are left out when measuring the indent, so trailing whitespace lines
            // cannot shrink the common indent.
            ArrayList nonBlankLines = new ArrayList<>();
            Iterator lineIterator = lines.iterator();
            while (lineIterator.hasNext()) {
                Object element = lineIterator.next();
                if (!kotlin.text.StringsKt.isBlank((String) element)) {
                    nonBlankLines.add(element);
                }
            }
            // A line's indent is its count of leading whitespace characters. A line made only of
            // whitespace would count its full length, but such lines were already filtered out.
            ArrayList indents = new ArrayList<>(nonBlankLines.size());
            for (String nonBlankLine : (ArrayList<String>) nonBlankLines) {
                int length = nonBlankLine.length();
                int indent = 0;
                while (true) {
                    if (indent >= length) {
                        indent = -1;
                        break;
                    }
                    if (!kotlin.text.CharsKt.isWhitespace(nonBlankLine.charAt(indent))) {
                        break;
                    }
                    indent++;
                }
                if (indent == -1) {
                    indent = nonBlankLine.length();
                }
                indents.add(Integer.valueOf(indent));
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(indents, "$this$minOrNull");
            Iterator indentIterator = indents.iterator();
            Comparable minIndent;
            if (!indentIterator.hasNext()) {
                minIndent = null;
            } else {
                minIndent = (Comparable) indentIterator.next();
                while (indentIterator.hasNext()) {
                    Comparable candidate = (Comparable) indentIterator.next();
                    if (minIndent.compareTo(candidate) > 0) {
                        minIndent = candidate;
                    }
                }
            }
            // The smallest indent over the non-blank lines, or 0 when every line is blank.
            Integer minCommonIndent = (Integer) minIndent;
            int commonIndent;
            if (minCommonIndent != null) {
                commonIndent = minCommonIndent;
            } else {
                commonIndent = 0;
            }
            int capacity = lines.size() * 0 + stepCountAnalysis.length();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lines, "$this$lastIndex");
            int lastIndex = lines.size() - 1;
            ArrayList trimmedLines = new ArrayList<>();
            Iterator trimIterator = lines.iterator();
            int index = 0;
            while (trimIterator.hasNext()) {
                Object element = trimIterator.next();
                int nextIndex = index + 1;
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                String it = (String) element;
                String trimmed;
                // The first and last lines are dropped only when blank. The text built above
                // splits into a blank line, two lines each starting with 15 spaces, and a line of
                // 12 spaces. The common indent is therefore 15; the blank first and last lines are
                // dropped, and the two middle lines lose 15 characters each.
                if (index != 0 && index != lastIndex || !kotlin.text.StringsKt.isBlank(it)) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "$this$drop");
                    if (commonIndent < 0) {
                        String message = "Requested character count " + commonIndent + " is less than zero.";
                        throw new IllegalArgumentException(message);
                    }
                    int dropCount = it.length();
                    // No more than the line's own length is dropped, so a line shorter than the
                    // indent becomes empty rather than throwing.
                    if (commonIndent <= dropCount) {
                        dropCount = commonIndent;
                    }
                    String dropped = it.substring(dropCount);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dropped, "(this as java.lang.String).substring(startIndex)");
                    trimmed = dropped;
                } else {
                    trimmed = null;
                }
                if (trimmed != null) {
                    trimmedLines.add(trimmed);
                }
                index = nextIndex;
            }
            // The trimmed lines are joined with newline separators, with an empty prefix and
            // postfix.
            StringBuilder buffer = new StringBuilder(capacity);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trimmedLines, "$this$joinTo");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buffer, "buffer");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter("\n", "separator");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter("", "prefix");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter("", "postfix");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter("...", "truncated");
            buffer.append((CharSequence) "");
            int count = 0;
            for (Object element : trimmedLines) {
                if (++count > 1) {
                    buffer.append((CharSequence) "\n");
                }
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buffer, "$this$appendElement");
                if (element == null || element instanceof CharSequence) {
                    buffer.append((CharSequence) element);
                    continue;
                }
                if (element instanceof Character) {
                    buffer.append(((Character) element).charValue());
                    continue;
                }
                buffer.append((CharSequence) String.valueOf(element));
            }
            buffer.append((CharSequence) "");
            String summary = buffer.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(summary, "mapIndexedNotNull { inde…\"\\n\")\n        .toString()");
            // Only logged; the summary counts the steps before the single-point padding below.
            CommonUtilsKt.logInfo(summary);

            View nextGoalView = activity.nextGoalView;
            if (nextGoalView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewGoal");
                throw null;
            }
            nextGoalView.post(EmptyRunnable.INSTANCE);
            LineChartCardView3 stepsCard = activity.stepsChartCard;
            if (stepsCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartSteps");
                throw null;
            }
            // A single point cannot be drawn as a line, so pad it with zero points
            if (sortedSteps.size() == 1) {
                sortedSteps.put(0, 0);
                sortedSteps.put(2, 0);
            }
            ArrayList stepEntries = new ArrayList<>(sortedSteps.size());
            for (Map.Entry entry : (Set<Map.Entry>) sortedSteps.entrySet()) {
                // Each entry uses the key as x and the value as y, in ascending key order from the
                // TreeMap.
                stepEntries.add(new Entry(((Number) entry.getKey()).intValue(), ((Number) entry.getValue()).intValue()));
            }
            LineDataSet dataSet = stepsCard.createDataSet(stepEntries);
            LineData countOverTimeData = new LineData(dataSet);

            BinDownloader stdDevHelper = activity.helper;
            currentRecord = activity.record;
            if (currentRecord == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("record");
                throw null;
            }
            long id = currentRecord.getId();
            Objects.requireNonNull(stdDevHelper);
            RecordDaoImpl dao = (RecordDaoImpl) BinDownloader.dao;
            Objects.requireNonNull(dao);
            // Fetches up to 10 stdDev values for ids at or below this record's id, newest first.
            // For id 42 that is row 42 and up to nine earlier rows.
            RoomSQLiteQuery stdDevQuery = RoomSQLiteQuery.acquire(
                    "SELECT stdDev FROM record where id <= ? order by id desc limit ?", 2);
            stdDevQuery.bindLong(1, id);
            stdDevQuery.bindLong(2, 10);
            dao.db.assertNotSuspendingTransaction();
            Cursor stdDevCursor = DBUtil.query(dao.db, stdDevQuery, false, null);
            ArrayList stdDevList;
            try {
                // A NULL stdDev is stored as null in the list.
                stdDevList = new ArrayList<>(stdDevCursor.getCount());
                while (stdDevCursor.moveToNext()) {
                    stdDevList.add(stdDevCursor.isNull(0) ? null : Float.valueOf(stdDevCursor.getFloat(0)));
                }
            } finally {
                stdDevCursor.close();
                stdDevQuery.release();
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stdDevList, "$this$reversed");
            List reversed;
            // The list is reversed so the values run oldest first. An empty or one-item list is
            // simply copied.
            if (stdDevList.size() <= 1) {
                reversed = kotlin.collections.CollectionsKt.toList(stdDevList);
            } else {
                reversed = kotlin.collections.CollectionsKt.toMutableList(stdDevList);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reversed, "$this$reverse");
                Collections.reverse(reversed);
            }
            List mutableValues = kotlin.collections.CollectionsKt.toMutableList(reversed);
            currentRecord = activity.record;
            if (currentRecord == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("record");
                throw null;
            }
            // This record is the newest queried row, so it is last, after the runs before it.
            ArrayList stdDevValues = (ArrayList) mutableValues;
            ArrayList stdDevEntries = new ArrayList<>(stdDevValues.size());
            Iterator valueIterator = stdDevValues.iterator();
            int position = 0;
            while (valueIterator.hasNext()) {
                int nextPosition = position + 1;
                float value = ((Number) valueIterator.next()).floatValue();
                // The entry of this record is marked with a point icon
                if (position == stdDevValues.size() - 1) {
                    stdDevEntries.add(new Entry(position, value, ContextCompat.getDrawable(activity, R.drawable.point)));
                } else {
                    stdDevEntries.add(new Entry(position, value));
                }
                position = nextPosition;
            }
            ChartCardView stdDevCard = activity.stdDevChartCard;
            if (stdDevCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
                throw null;
            }
            // The stdDev line is drawn with horizontal bezier smoothing.
            LineDataSet stdDevDataSet = stdDevCard.createDataSet(stdDevEntries, LineDataSet.Mode.HORIZONTAL_BEZIER, true);
            LineData stdDevData = new LineData(stdDevDataSet);
            LineChartCardView1 stdDevLineCard = activity.stdDevChartCard;
            if (stdDevLineCard == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chartCardStdDev");
                throw null;
            }
            // With 10 rows, the icon and the "this time" line sit at x = 9.
            float thisTimeX = stdDevValues.size() - 1;
            String thisTime = activity.getString(R.string.This_time);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(thisTime, "getString(R.string.This_time)");
            // The label is the localised "This time" string, upper-cased with the default locale.
            String label = thisTime.toUpperCase();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(label, "(this as java.lang.String).toUpperCase()");
            LimitLine lastCompareLine = stdDevLineCard.createLimitLine(thisTimeX, label);
            // The weekly goal is built on this thread before posting.
            GoalVm vm = WeeklyGoalLoader.buildWeeklyGoal();
            // Every chart piece goes to the UI thread in one task through the activity's handler,
            // in this fixed order: speed line and data, altitude line and data, steps data, then
            // the stdDev line and data.
            activity.handler.post(new RefreshDetailTask(activity, vm, speedCompareLine, speedData, countStaticLine,
                    altitudeData, countOverTimeData, lastCompareLine, stdDevData));
        }
    }
}
