/*
 * Robolectric tests of the ranking screen against TestServer. runners registers accounts and
 * uploads one run for each through the real API clients, and open then starts RankActivity and
 * waits for its first page. The tests cover loading pages in order, the overlay for a tapped row,
 * the window around the signed-in user, the change badge after being overtaken, and the error
 * footer with its retry. rows keeps only the ranking entries of items, dropping the footer.
 */
package app.rank

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remote.api.ApiClient
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.RankingVm
import com.sellara.runningdiary.model.account.RegisterVm
import com.sellara.runningdiary.ui.rank.RankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RankTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    /** Runners with [km] each, through the server's own calls. */
    private fun runners(vararg km: Int) = TestData.onWorker {
        // One new account per value, each with one uploaded run.
        for (k in km) {
            TestServer.server
            // Registration returns a token; requireData takes the data out of the result.
            val login = CommonUtils.executeForResult(ApiClient.accountApi.register(RegisterVm().apply { password = "secret123" })).requireData
            // The run starts k ms in the past and covers k × 1000 m; the assertions below take a
            // runner's score to be k, so runners(9000) gives a score of 9000.
            val run = TestData.run(System.currentTimeMillis() - k, k * 1000f)
            // The run is uploaded with the new account's bearer token.
            CommonUtils.executeForCode(ApiClient.recordApi.uploadRecord(run, "Bearer " + login.token, false))
        }
    }

    private fun open(): RankActivity {
        val activity = Robolectric.buildActivity(RankActivity::class.java).setup().get()
        // More than one item means at least one row besides the footer.
        TestData.waitUntil { activity.items.size > 1 }
        return activity
    }

    /** The list shown and laid out, tall enough for a page of rows. */
    private fun layOut(activity: RankActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is made visible before its layout is forced by hand at 480 × 4000 px, so that
        // it has child rows to click.
        list.visibility = View.VISIBLE
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list
    }

    private fun rows(activity: RankActivity) = activity.items.filterIsInstance<RankingVm>()

    @Test
    fun theRankingLoadsPageByPageInOrder() {
        // 25 runners with scores from 1000 to 1024.
        runners(*IntArray(25) { 1000 + it })
        val activity = open()
        // A page holds 20 rows, so five are still to come and the footer stays last.
        assertEquals(20, rows(activity).size)
        assertTrue(activity.items.last() is Bottom)
        RankActivity.preloadNext(activity)
        TestData.waitUntil { rows(activity).size > 20 && !activity.busy }
        val positions = rows(activity).map { it.position }
        // Positions run 1, 2, 3 … with no gaps across both pages.
        assertEquals((1..positions.size).toList(), positions)
        assertTrue(positions.size >= 25)
        // Scores never rise from one row to the next.
        assertTrue(rows(activity).zipWithNext().all { (a, b) -> a.score >= b.score })
    }

    @Test
    fun tappingARowShowsThatUserAndTappingTheOverlayClosesIt() {
        runners(7000)
        val activity = open()
        val list = layOut(activity)
        val first = rows(activity).first()
        // The first child is the top row, the only runner.
        list.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, activity.frameInfo.visibility)
        // The overlay shows the tapped row's score.
        assertEquals(first.score.toString(), activity.infoView.findViewById<TextView>(R.id.txt_score).text.toString())
        activity.frameInfo.performClick()
        TestData.waitUntil { activity.frameInfo.visibility == View.GONE }
        assertEquals(View.GONE, activity.frameInfo.visibility)
    }

    @Test
    fun myPositionShowsTheWindowAroundMeAndAGuestIsAskedToLogIn() {
        runners(*IntArray(30) { 100 + it })
        val guest = open()
        // A guest asking for their own position only gets the login toast.
        shadowOf(guest).clickMenuItem(R.id.action_my_position)
        assertEquals(guest.getString(R.string.require_login), ShadowToast.getTextOfLatestToast())
        // Signing up gives a user with no run, placed among the 30 runners.
        val me = TestServer.signUp().user.id
        // A new screen is opened after the sign-up, so it loads as the signed-in user.
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_my_position)
        TestData.waitUntil { rows(activity).any { it.userId == me } }
        assertTrue(rows(activity).any { it.userId == me })
        // The window is around the user rather than from the top, so position 1 is not in it.
        assertTrue(rows(activity).none { it.position == 1 })
        // Back to the top loads the first page again.
        shadowOf(activity).clickMenuItem(R.id.action_top)
        // Top loads page one again and fades the list back in; the test waits for both to finish.
        TestData.waitUntil { rows(activity).firstOrNull()?.position == 1 && activity.recyclerView.alpha == 1f }
        assertEquals(1, rows(activity).first().position)
        assertEquals(1f, activity.recyclerView.alpha)
    }

    @Test
    fun aRunnerOvertakenSinceTheRankingBeforeShowsTheChange() {
        runners(9000)
        // The position of the 9000 runner while it is alone.
        val before = rows(open()).first { it.score == 9000 }
        // A 9500 runner now ranks above it.
        runners(9500)
        val activity = open()
        val list = layOut(activity)
        // Each row carries its RankingVm as the view's tag, and the earlier runner's laid-out row
        // is found by userId.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it.tag as? RankingVm)?.userId == before.userId }
        // Overtaken once, the runner moves from position 1 to 2.
        assertEquals(before.position + 1, (row.tag as RankingVm).position)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txtBadge).visibility)
        // The badge shows one place lost as "-1".
        assertEquals("-1", row.findViewById<TextView>(R.id.txtBadge).text.toString())
    }

    @Test
    fun aFailedPageShowsAnErrorFooterWhoseRetryLoadsIt() {
        runners(*IntArray(25) { 2000 + it })
        val activity = open()
        // The server is stopped, so the next page request fails.
        TestServer.stop()
        RankActivity.preloadNext(activity)
        TestData.waitUntil { (activity.items.last() as Bottom).state == Bottom.State.Error }
        assertEquals(Bottom.State.Error, (activity.items.last() as Bottom).state)
        // More runners are registered through the server before the retry.
        runners(*IntArray(25) { 3000 + it })
        RankRetryAction(activity).invoke()
        // The retry must both clear the error footer and bring rows past the first page of 20.
        TestData.waitUntil { (activity.items.last() as Bottom).state != Bottom.State.Error && rows(activity).size > 20 }
        assertTrue(rows(activity).size > 20)
    }
}
