/*
 * Checks DetailActivity, the page for one run, opened with the run's id in the 'id' extra. A run
 * with no track file shows its figures alone. With a file under filesDir/bins named by the run id,
 * the page also shows the route, the pace pie and the charts. Other tests cover the standard
 * deviation chart across runs, an id of zero, fetching a missing track from the server for a
 * signed-in user, and both map layouts chosen by the bigMap preference.
 */
package app.detail.action

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.settings.listeners.AppPrefs
import app.util.CommonUtils
import com.github.mikephil.charting.data.LineDataSet
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.PTrack
import com.sellara.runningdiary.ui.maps.TMapFragment
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.information.MapConstraintLayout
import com.sellara.runningdiary.ui.views.DoubleTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    private fun open(id: Long) = TestData.open(DetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("id", id))

    @Test
    fun aRunWithoutTrackShowsItsFiguresWithoutCharts() {
        val run = TestData.run(System.currentTimeMillis(), 5230f)
        TestData.save(run)
        val activity = open(run.id)
        TestData.waitUntil { activity.findViewById<TextView>(R.id.txtElapse).text.isNotEmpty() }
        // The default duration from TestData.run shows as 30:00.
        assertEquals("30:00", activity.findViewById<TextView>(R.id.txtElapse).text.toString())
        // 5230 is shown as 5.23.
        assertEquals("5.23", activity.findViewById<DoubleTextView>(R.id.txtDistance).primaryText)
        // With no track, the layout keeps just its two children and no chart cards are added.
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.linearLayout).childCount)
    }

    /** A run of 2 km with its track file, as a run saved by the running screen. */
    private fun saveWithTrack(stdDev: Float = 0f): Record {
        // 2000 over 720 seconds, with the given standard deviation.
        val run = TestData.run(System.currentTimeMillis(), 2000f, 720).apply { this.stdDev = stdDev }
        // The track has one line of two points, three speed and altitude samples, pace buckets 300
        // and 360 with counts 4 and 2, two step samples, and a time for each of two distance
        // marks.
        val track = PTrack.Track.newBuilder()
            .addLines(PTrack.Line.newBuilder()
                .addPoints(PTrack.Point.newBuilder().setLatitude(31.20).setLongitude(121.40))
                .addPoints(PTrack.Point.newBuilder().setLatitude(31.21).setLongitude(121.41)))
            .setChart(PTrack.Chart.newBuilder()
                .addAllSpeeds(listOf(2.5f, 3f, 2.8f)).addAllAltitudes(listOf(5f, 6f, 7f))
                .putPaceDistributions(300, 4).putPaceDistributions(360, 2)
                .putSteps(60, 160).putSteps(120, 170)
                .addDistanceAndTimes(PTrack.DistanceAndTime.newBuilder().setDistance(1f).setSeconds(350))
                .addDistanceAndTimes(PTrack.DistanceAndTime.newBuilder().setDistance(2f).setSeconds(370)))
            .build()
        TestData.save(run)
        // The file goes to bins/<id>.bin, with its folder created first, which is where the page
        // looks for the track.
        File(RuntimeEnvironment.getApplication().filesDir, "bins/${run.id}.bin").apply { parentFile!!.mkdirs(); writeBytes(track.toByteArray()) }
        return run
    }

    @Test
    fun aRunWithItsTrackShowsTheRouteAndCharts() {
        val activity = open(saveWithTrack().id)
        // The test waits for the pie's data, which arrives only after the track has loaded.
        TestData.waitUntil { activity.pacePieChart.data != null }
        assertEquals(CommonUtils.formatDuration(720), activity.findViewById<TextView>(R.id.txtElapse).text.toString())
        // One line in the track gives one segment.
        assertEquals(1, activity.segments.size)
        // Two pace buckets give two ranges.
        assertEquals(2, activity.paceRanges.size)
        assertTrue(activity.speedChartCard.chart.data.dataSets.isNotEmpty())
        // The pie's tap handler reads the same list the pie was built from; the explanation
        // shows beside the pie, which stays to be tapped again.
        activity.onValueSelected(activity.paceRanges[1].entry, null)
        val explain = activity.findViewById<TextView>(R.id.txtPaceExplain)
        // Index 1 is the 360 bucket, so its explanation names 360.
        assertTrue(explain.text.contains("360"))
        // The condition is never true, so this only waits out the 500 ms limit while layout runs.
        TestData.waitUntil(500) { false }
        assertTrue(activity.pacePieChart.width > 0)
        // The explanation lies to the right of the pie, not over it.
        assertTrue(explain.left >= activity.pacePieChart.right)
        // The route shows over the figures, which dim, only once toggled.
        assertEquals(View.INVISIBLE, activity.trackView.visibility)
        activity.detailLayout.performClick()
        assertEquals(View.VISIBLE, activity.trackView.visibility)
        // The route is placed inside detailLayout, over the figures.
        assertEquals(activity.detailLayout, activity.trackView.parent)
        // The figures dim to 0.3.
        assertEquals(0.3f, activity.findViewById<View>(R.id.txtDistance).alpha)
        activity.trackView.performClick()
        assertEquals(View.INVISIBLE, activity.trackView.visibility)
    }

    @Test
    fun theStdDevChartShowsThisRunOnceAfterTheRunsBeforeIt() {
        val day = 86_400_000L
        // 3 downTo 1 saves runs 3, 2 and 1 days back, with standard deviations 3, 2 and 1, oldest
        // first.
        TestData.save(*(3 downTo 1).map { TestData.run(System.currentTimeMillis() - it * day, 3000f).apply { stdDev = it.toFloat() } }.toTypedArray())
        // This run is the newest, with a standard deviation of 9.
        val activity = open(saveWithTrack(9f).id)
        TestData.waitUntil { activity.pacePieChart.data != null }
        val entries = (activity.stdDevChartCard.chart.data.dataSets[0] as LineDataSet).entries
        // The entries run oldest to newest: 3, 2, 1, then this run's 9.
        assertEquals(listOf(3f, 2f, 1f, 9f), entries.map { it.y })
        // Only this run is marked.
        assertEquals(listOf(false, false, false, true), entries.map { it.icon != null })
        // A tap on a chart card turns its value labels on and off.
        for (card in listOf(activity.stdDevChartCard, activity.stepsChartCard)) {
            val set = card.chart.data.dataSets[0]
            // Each click flips whatever the labels showed before.
            val shown = set.isDrawValuesEnabled
            card.performClick()
            assertEquals(!shown, set.isDrawValuesEnabled)
        }
    }

    @Test
    fun anIdOfZeroClosesThePage() {
        // An id of zero means there is no run, so the page closes at once.
        assertTrue(open(0).isFinishing)
    }

    @Test
    fun aSignedInUsersMissingTrackIsFetchedFromTheServer() {
        val userId = com.sellara.runningdiary.TestServer.signUp().user.id
        val run = TestData.run(System.currentTimeMillis(), 3000f)
        val track = PTrack.Track.newBuilder()
            .addLines(PTrack.Line.newBuilder()
                .addPoints(PTrack.Point.newBuilder().setLatitude(31.20).setLongitude(121.40))
                .addPoints(PTrack.Point.newBuilder().setLatitude(31.22).setLongitude(121.42)))
            .setChart(PTrack.Chart.newBuilder().addAllSpeeds(listOf(3f, 3.2f)).putPaceDistributions(320, 3))
            .build()
        TestData.save(run)
        // The track file is written before the sync so it is uploaded with the run.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "bins/${run.id}.bin").apply { parentFile!!.mkdirs(); writeBytes(track.toByteArray()) }
        TestData.onWorker { app.sync.RecordSyncer.syncRecords() }
        assertTrue(com.sellara.runningdiary.TestServer.server.bin(userId, run.id) != null)
        file.delete()
        // With the file deleted and the run dropped from Cache.records, the page has no local copy
        // and must ask the server.
        com.sellara.runningdiary.model.Cache.records.remove(run.id)
        val activity = open(run.id)
        TestData.waitUntil { activity.segments.isNotEmpty() }
        assertEquals(1, activity.segments.size)
        // The fetched track is written back to the same path.
        assertTrue(file.exists())
    }

    @Test
    fun theSmallLayoutOpensItsMapFromTheMenuAndClosesIt() {
        // commit writes at once, so the page reads bigMap as false when it opens.
        AppPrefs.preferences.edit().putBoolean("bigMap", false).commit()
        val activity = open(saveWithTrack().id)
        TestData.waitUntil { activity.supportFragmentManager.findFragmentByTag("map") != null }
        val map = activity.supportFragmentManager.findFragmentByTag("map") as TMapFragment
        // The map fragment has drawn the route.
        assertTrue(map.routeLoaded)
        // The figures start below the toolbar.
        assertTrue(activity.scrollView.top >= activity.toolbar.bottom)
        shadowOf(activity).clickMenuItem(R.id.actionShowMap)
        assertEquals(View.VISIBLE, activity.mapViewsContainer.visibility)
        TestData.waitUntil { !activity.mapShowing }
        // Private mode hides the map's places.
        shadowOf(activity).clickMenuItem(R.id.actionPrivateMode)
        // Private mode turns off the map's places.
        TestData.waitUntil { !map.mapView.map.isPoisEnabled }
        assertFalse(map.mapView.map.isPoisEnabled)
        activity.findViewById<View>(R.id.img_back).performClick()
        TestData.waitUntil { activity.mapViewsContainer.visibility != View.VISIBLE }
        // Back leaves the map container invisible, not gone.
        assertEquals(View.INVISIBLE, activity.mapViewsContainer.visibility)
    }

    @Test
    fun theBigMapPageFadesItsToolbarInOnScrollAndOutAgain() {
        val activity = open(saveWithTrack().id)
        // The test waits for the map fragment's view and for the content to sit below the top,
        // which leaves the map showing above it.
        TestData.waitUntil { activity.supportFragmentManager.findFragmentByTag("map")?.view != null && activity.detailLayout.top > 0 }
        // The page starts at its top, with the map showing through and no toolbar.
        activity.scrollView.scrollTo(0, 0)
        // A null toolbarAnimator means no toolbar animation is running.
        TestData.waitUntil { activity.toolbarAnimator == null }
        assertEquals(1f, activity.mapViewsContainer.alpha)
        // A touch on the map above the content goes to the map, not to the scrolling page.
        val page = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MapConstraintLayout
        // The touch lands one pixel above detailLayout's top, on the map.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, activity.detailLayout.top - 1f, 0)
        // The page takes the touch and handles it itself.
        assertTrue(page.onInterceptTouchEvent(down))
        assertTrue(page.onTouchEvent(down))
        // Scrolled up, the toolbar fades in over the map.
        activity.scrollView.scrollTo(0, activity.scrollThreshold + 1)
        TestData.waitUntil { activity.toolbarAnimator == null }
        assertEquals(0f, activity.mapViewsContainer.alpha)
        // The toolbar title takes the green_keep colour.
        assertEquals(activity.getColor(R.color.green_keep), activity.toolbarTitleTextColor)
    }
}
