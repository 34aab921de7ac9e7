package app.detail.action

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.model.PTrack
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.views.DoubleTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        assertEquals("30:00", activity.findViewById<TextView>(R.id.txtElapse).text.toString())
        assertEquals("5.23", activity.findViewById<DoubleTextView>(R.id.txtDistance).primaryText)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.linearLayout).childCount)
    }

    @Test
    fun aRunWithItsTrackShowsTheRouteAndCharts() {
        val run = TestData.run(System.currentTimeMillis(), 2000f, 720)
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
        File(RuntimeEnvironment.getApplication().filesDir, "bins/${run.id}.bin").apply { parentFile!!.mkdirs(); writeBytes(track.toByteArray()) }
        val activity = open(run.id)
        TestData.waitUntil { activity.pacePieChart.data != null }
        assertEquals(CommonUtils.formatDuration(720), activity.findViewById<TextView>(R.id.txtElapse).text.toString())
        assertEquals(1, activity.segments.size)
        assertEquals(2, activity.paceRanges.size)
        assertTrue(activity.speedChartCard.chart.data.dataSets.isNotEmpty())
        // The pie's tap handler reads the same list the pie was built from.
        activity.onValueSelected(activity.paceRanges[1].entry, null)
        assertTrue(activity.findViewById<TextView>(R.id.txtPaceExplain).text.contains("360"))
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
        val file = File(RuntimeEnvironment.getApplication().filesDir, "bins/${run.id}.bin").apply { parentFile!!.mkdirs(); writeBytes(track.toByteArray()) }
        TestData.onWorker { app.sync.RecordSyncer.syncRecords() }
        assertTrue(com.sellara.runningdiary.TestServer.server.bin(userId, run.id) != null)
        file.delete()
        com.sellara.runningdiary.model.Cache.records.remove(run.id)
        val activity = open(run.id)
        TestData.waitUntil { activity.segments.isNotEmpty() }
        assertEquals(1, activity.segments.size)
        assertTrue(file.exists())
    }
}
