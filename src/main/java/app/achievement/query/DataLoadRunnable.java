/*
 * Gathers everything the analysis screen shows and hands it to the UI thread in two View.post
 * calls on calendarView. It first sums the current month's distances per day from the DAO, then
 * reads this year's type-0 record ids with a raw Room query. Next it builds the weekly goal and
 * posts a ChartUpdateRunnable. It then loads user info, preferring the remote account API when a
 * session token exists and falling back to locally computed achievement data, and posts an
 * InfoBindRunnable. The chart update is queued first, so the charts are bound before the info
 * views.
 */
package app.achievement.query;

import android.database.Cursor;
import android.view.View;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.util.CommonUtils;
import app.running.control.WeeklyGoalLoader;
import app.remote.api.AccountApi;
import app.remote.api.ApiClient;
import app.local.dao.RecordDaoImpl;
import app.sync.UserSession;

import com.sellara.runningdiary.model.DayDistanceVm;
import com.sellara.runningdiary.model.DayMonthVm;
import com.sellara.runningdiary.model.GoalVm;
import com.sellara.runningdiary.model.InfoVm;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.analysis.AnalysisActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 加载本月、本年的跑步数据以及用户成绩信息，并将得到的结果显示在分析界面上
 */
public final class DataLoadRunnable implements Runnable {
    public final AnalysisActivity activity;

    public DataLoadRunnable(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnalysisActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        // 获取当前月份每天的跑步距离
        HashMap monthData;
        AchievementStats monthStats = AchievementStats.INSTANCE;
        Objects.requireNonNull(monthStats);

        // Fields 14, 13, 12, 11 and 5 are millisecond, second, minute, hour of day and day of
        // month. Together they give midnight on the 1st of the current month in the default time
        // zone.
        Calendar monthCalendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(monthCalendar, "calendar");
        Intrinsics.checkNotNullParameter(monthCalendar, "<this>");
        monthCalendar.set(14, 0);
        monthCalendar.set(13, 0);
        monthCalendar.set(12, 0);
        monthCalendar.set(11, 0);
        monthCalendar.set(5, 1);

        long time = monthCalendar.getTimeInMillis();
        // Adding one month (field 2) gives the exclusive end, the 1st of next month, so records on
        // the last day are still included.
        monthCalendar.add(2, 1);

        List<DayDistanceVm> list = AchievementStats.dao.getDayDistances(time, monthCalendar.getTimeInMillis());
        HashMap hashMap = new HashMap(31);

        // Groups the records by day first, then sums each group. For example, two records on day 3
        // with distances 2.5 and 1.5 become key 3 → 4.0.
        LinkedHashMap map = new LinkedHashMap();
        Iterator it = ((ArrayList) list).iterator();
        while (it.hasNext()) {
            Object element = it.next();
            Integer key = ((DayDistanceVm) element).getDay();
            Object value = map.get(key);
            if (value == null) {
                value = new ArrayList();
                map.put(key, value);
            }
            ((List) value).add(element);
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object key = entry.getKey();
            // The sum is kept in double and narrowed to float only when stored.
            double sum = 0;
            Iterator valueIterator = ((Iterable) entry.getValue()).iterator();
            while (valueIterator.hasNext()) {
                sum += ((DayDistanceVm) valueIterator.next()).getDistance();
            }
            hashMap.put(key, (float) sum);
        }
        monthData = hashMap;

        // 获取当前年份的跑步记录
        List yearData;
        AchievementStats yearStats = AchievementStats.INSTANCE;
        Objects.requireNonNull(yearStats);

        Calendar yearCalendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(yearCalendar, "calendar");

        Intrinsics.checkNotNullParameter(yearCalendar, "<this>");
        yearCalendar.set(14, 0);
        yearCalendar.set(13, 0);
        yearCalendar.set(12, 0);
        yearCalendar.set(11, 0);
        yearCalendar.set(5, 1);
        // Also setting the month (field 2) to January makes this midnight on 1 January. Adding one
        // year (field 1) below gives the exclusive end.
        yearCalendar.set(2, 0);
        long yearStart = yearCalendar.getTimeInMillis();
        // 加一年
        yearCalendar.add(1, 1);
        long yearEnd = yearCalendar.getTimeInMillis();

        RecordDaoImpl dao = (RecordDaoImpl) AchievementStats.dao;
        Objects.requireNonNull(dao);
        // The ids are compared against millisecond timestamps, so record ids are used here as
        // times, in a half-open range.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select id from record where id >=? and id < ? and type = 0", 2);
        query.bindLong(1, yearStart);
        query.bindLong(2, yearEnd);
        // Room refuses this blocking query inside a suspending transaction. The finally block
        // closes the cursor and releases the acquired query even if reading fails.
        dao.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            yearData = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                yearData.add(new DayMonthVm(cursor.getLong(idIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }

        // 获取显示目标和图表数据
        GoalVm goal = WeeklyGoalLoader.buildWeeklyGoal();
        // If calendarView is null, an UninitializedPropertyAccessException for monthView is thrown
        // and nothing is posted.
        View view = activity.calendarView;
        if (view != null) {
            view.post(new ChartUpdateRunnable(activity, goal, monthData, yearData));

            // 获取用户数据
            AchievementStats infoStats = AchievementStats.INSTANCE;
            Objects.requireNonNull(infoStats);
            InfoVm info;
            UserSession session = UserSession.INSTANCE;
            // Without a token only local data is used. With one, the remote info call runs
            // synchronously through executeForResult, and an unsuccessful result also falls back
            // to loadAchievement.
            if (!session.hasToken()) {
                info = infoStats.loadAchievement();
            } else {
                CommonUtils common = CommonUtils.instance;
                Object accountValue = ApiClient.INSTANCE.getAccountApi();
                Intrinsics.checkNotNullExpressionValue(accountValue, "<get-account>(...)");
                Result result = common.executeForResult(((AccountApi) accountValue).getInfo(session.getAuthHeader()));
                if (result.getSuccess()) {
                    info = (InfoVm) result.getRequireData();
                } else {
                    info = infoStats.loadAchievement();
                }
            }

            View infoView = activity.calendarView;
            if (infoView != null) {
                // Posted after the chart update on the same view, so it runs after it in the
                // message queue.
                infoView.post(new InfoBindRunnable(activity, info));

                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("monthView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("monthView");
        throw null;
    }
}
