/*
 * Robolectric tests of the main screen's diary list: paging of saved runs, opening and deleting a
 * run, the weekly summary row built at start, its summary screen, and the trial check on the go
 * button. Each test seeds the database through TestData after reset, opens MainActivity with start
 * and waits for its first load. Some tests lay out the RecyclerView by hand so there are rows to
 * click or inspect. Background work is awaited with TestData.waitUntil, database reads go through
 * TestData.onWorker, and tearDown calls TestData.finish after every test.
 */
package app.diary.list

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.settings.listeners.AppPrefs
import app.util.ReloadMainAction
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.WeekSummary
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.member.MemberActivity
import com.sellara.runningdiary.ui.running.RunningActivity
import com.sellara.runningdiary.ui.summary.WeekSummaryActivity
import com.sellara.runningdiary.ui.views.DoubleTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DiaryListTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private val day = 86_400_000L

    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first load has ended either way: with rows in items, or with the empty view shown
        // when there are none.
        TestData.waitUntil { activity.items.isNotEmpty() || activity.emptyView.visibility == View.VISIBLE }
        return activity
    }

    private fun layOut(activity: MainActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Robolectric performs no layout by itself, so without this exact 480 × 4000 px measure
        // and layout the list has no child views and getChildAt returns null; 4000 px leaves room
        // for the rows the tests touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list
    }

    /**
     * The list's last item is expected to be the paging footer; the cast throws if it is not.
     */
    private fun footer(activity: MainActivity) = activity.items.last() as Bottom

    @Test
    fun pagesLoadWhileScrollingUntilNothingMore() {
        val now = System.currentTimeMillis()
        // Twenty runs of 3000 m one minute apart, the first at now and the last 19 minutes
        // earlier.
        TestData.save(*Array(20) { TestData.run(now - it * 60_000L, 3000f) })
        val activity = start()
        // The first page holds 15 runs, and the footer is the 16th item.
        assertEquals(15 + 1, activity.items.size)
        // Asks for the next page, as scrolling near the end would.
        ReloadMainAction(activity).invoke()
        // 20 runs plus the footer: the second page brought the remaining 5.
        TestData.waitUntil { activity.items.size == 21 }
        assertEquals(21, activity.items.size)
        assertEquals(Bottom.State.Ready, footer(activity).state)
        // Newest first, without gaps or repeats.
        val ids = activity.items.filterIsInstance<Record>().map { it.id }
        // The expected ids are the start times used when seeding, so this check relies on
        // TestData.run giving each run its start time as its id.
        assertEquals((0 until 20).map { now - it * 60_000L }, ids)
        // A further load finds nothing left, which turns the footer from Ready to Nothing.
        ReloadMainAction(activity).invoke()
        TestData.waitUntil { footer(activity).state == Bottom.State.Nothing }
        assertEquals(Bottom.State.Nothing, footer(activity).state)
        val list = layOut(activity)
        // The adapter counts every entry of items, the footer included.
        assertEquals(activity.items.size, list.adapter!!.itemCount)
        // A row shows its distance in km.
        assertEquals("3.00", list.getChildAt(0).findViewById<DoubleTextView>(R.id.dtvDistance).primaryText)
    }

    @Test
    fun tappingARunOpensItsDetail() {
        val record = TestData.run(System.currentTimeMillis(), 4000f)
        TestData.save(record)
        val activity = start()
        // Clicks the first laid-out row, which is the only run.
        layOut(activity).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // The detail screen receives the run under the "id" extra; 0 is only the default returned
        // when the extra is absent.
        assertEquals(record.id, intent.getLongExtra("id", 0))
    }

    @Test
    fun deletingARunRemovesRowTrackAndRecordAndRemembersTheId() {
        val record = TestData.run(System.currentTimeMillis(), 4000f)
        TestData.save(record)
        val activity = start()
        // Writes a track file at bins/<id>.bin under filesDir, creating the folder first, so that
        // the delete's removal of the file can be checked.
        val track = File(activity.filesDir, "bins/${record.id}.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        val holder = layOut(activity).findViewHolderForAdapterPosition(0) as RecordViewHolder
        // Calls the row's dialog listener directly with the positive button, as if the delete
        // confirmation had been accepted; the dialog passed in is a new one that was never shown.
        holder.onClick(AlertDialog.Builder(activity).create(), DialogInterface.BUTTON_POSITIVE)
        TestData.waitUntil { !activity.items.contains(record) }
        assertFalse(activity.items.contains(record))
        assertFalse(track.exists())
        assertEquals(0, TestData.onWorker { AppDatabase.instance.recordDao().countRecords() })
        // Deleted ids are kept under "deleteRecord", each prefixed by a colon: a first deletion of
        // id 42 leaves ":42".
        assertEquals(":${record.id}", AppPrefs.preferences.getString("deleteRecord", ""))
    }

    /** Monday 10:00 of the week before this one. */
    private fun lastWeekMonday(): Long = Calendar.getInstance().apply {
        // With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY moves to this
        // week's Monday, even when today is Sunday.
        firstDayOfWeek = Calendar.MONDAY
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        set(Calendar.HOUR_OF_DAY, 10)
        set(Calendar.MINUTE, 0)
        // Going back seven days gives last week's Monday at 10:00; seconds and milliseconds keep
        // their current values.
        add(Calendar.DAY_OF_MONTH, -7)
    }.timeInMillis

    @Test
    fun lastWeeksSummaryIsBuiltAtStartAndGoalComparesKilometres() {
        val monday = lastWeekMonday()
        // One day and 2.5 km: short of the default goal (2 days or 3 km).
        TestData.save(TestData.run(monday, 1500f), TestData.run(monday + 3_600_000L, 1000f))
        val activity = start()
        // The summary appears in the background after the first load, so it can show up later than
        // the runs.
        TestData.waitUntil { activity.items.firstOrNull() is WeekSummary }
        val summary = activity.items.first() as WeekSummary
        // 1500 m + 1000 m = 2500 m.
        assertEquals(2500f, summary.distance)
        // Both runs fall on the same Monday, one hour apart, so they count as one day but two
        // runs.
        assertEquals(1, summary.days)
        assertEquals(2, summary.times)
        assertFalse(summary.isGoalFinished)
        // Exactly one summary row exists, for last week only.
        assertEquals(1, activity.items.count { it is WeekSummary })
        // Stored as a type-1 row that reads back the same.
        val stored = TestData.onWorker { AppDatabase.instance.recordDao().getRecordsInRange(summary.startId, summary.endId) }
        // WeekSummary.parse rebuilds the summary from the stored row in the range startId..endId,
        // and the day count survives the round trip.
        assertEquals(WeekSummary.parse(stored.single { it.type == 1 }).days, 1)
    }

    @Test
    fun summaryScreenShowsTheWeekAndHidesComparisonWithoutAnEarlierWeek() {
        val monday = lastWeekMonday()
        // 3200 m on Monday and 2000 m on Tuesday make 5.2 km over two days, which meets the goal.
        TestData.save(TestData.run(monday, 3200f), TestData.run(monday + day, 2000f))
        val activity = start()
        TestData.waitUntil { activity.items.firstOrNull() is WeekSummary }
        // The first row is the summary, and clicking it starts WeekSummaryActivity.
        layOut(activity).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WeekSummaryActivity::class.java.name, intent.component!!.className)
        // The summary screen is built from the very intent that the click produced.
        val screen = Robolectric.buildActivity(WeekSummaryActivity::class.java, intent).setup().get()
        // With no week before the one summarised, the comparison block is hidden; this may happen
        // after setup, hence the wait.
        TestData.waitUntil { screen.findViewById<View>(R.id.containerCompare).visibility == View.GONE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.containerCompare).visibility)
        assertTrue(screen.summary.isGoalFinished)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtDone).visibility)
        assertTrue(screen.findViewById<TextView>(R.id.txtGoalTitle).text.contains("~"))
        // A day's bar lists that day's runs.
        screen.weekBar.selectedIndex = 1
        screen.weekBar.performClick()
        assertEquals(1, screen.diaryContainer.childCount)
    }

    @Test
    fun deletingASummaryRemovesItsRow() {
        val monday = lastWeekMonday()
        TestData.save(TestData.run(monday, 3200f))
        val activity = start()
        TestData.waitUntil { activity.items.firstOrNull() is WeekSummary }
        val holder = layOut(activity).findViewHolderForAdapterPosition(0) as WeekSummaryViewHolder
        // Accepts the summary row's delete dialog the same way as for a run row.
        holder.onClick(AlertDialog.Builder(activity).create(), DialogInterface.BUTTON_POSITIVE)
        TestData.waitUntil { activity.items.none { it is WeekSummary } }
        assertTrue(activity.items.none { it is WeekSummary })
    }

    @Test
    fun expiredTrialShowsTheMembershipDialogInsteadOfTheRunningScreen() {
        // Installed eleven days ago: past this version's 10-day trial.
        AppPrefs.installInfo
        // Sets the install time under "iDate" to 11 × 86 400 000 ms before now.
        AppPrefs.preferences.edit().putLong("iDate", System.currentTimeMillis() - 11 * day).commit()
        val activity = start()
        // The go button, which would otherwise lead to the running screen.
        activity.findViewById<View>(R.id.btn_go).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // Either nothing was started, or what was started is not the running screen.
        assertTrue(next == null || next.component!!.className != RunningActivity::class.java.name)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The membership screen may be started some time after the dialog's positive button, so
        // the test waits for it.
        TestData.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
