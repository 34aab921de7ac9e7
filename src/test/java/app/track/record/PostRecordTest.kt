/*
 * Fills the public feed with 25 runs posted by a new account and checks that PostRecordActivity
 * pages them in newest first, shows each row's distance, and shows a track picture only on rows
 * that have one. Posting happens on a worker thread through the API. The screen then loads its
 * first page, and the test asks for the next through loadMoreRecords(). The RecyclerView is
 * finally measured, laid out and scrolled by hand so that rows are bound and rebound.
 */
package app.track.record

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.remote.api.ApiClient
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.model.Bottom
import com.sellara.runningdiary.model.PTrack2d
import com.sellara.runningdiary.model.PostRecordVm
import com.sellara.runningdiary.model.account.RegisterVm
import com.sellara.runningdiary.ui.record.PostRecordActivity
import com.sellara.runningdiary.ui.views.DoubleTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostRecordTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    @Test
    fun theFeedShowsPostedRunsPageByPageNewestFirst() {
        // A one-line track from (0, 0) to (50, 80), serialized as the picture bytes shared by the
        // runs that have one.
        val thumb = PTrack2d.Track2d.newBuilder().addLines(PTrack2d.Line2d.newBuilder()
            .addPoints(PTrack2d.Point2d.newBuilder().setX(0f).setY(0f))
            .addPoints(PTrack2d.Point2d.newBuilder().setX(50f).setY(80f))).build().toByteArray()
        TestData.onWorker {
            TestServer.server
            // Registers a fresh account with only a password, and its token signs every upload.
            val login = CommonUtils.executeForResult(ApiClient.accountApi.register(RegisterVm().apply { password = "secret123" })).requireData
            for (i in 0 until 25) {
                // Every third run has no track picture.
                val run = TestData.run(System.currentTimeMillis() - i * 60_000L, 3000f + i).apply { if (i % 3 != 2) this.thumb = thumb }
                CommonUtils.executeForCode(ApiClient.recordApi.uploadRecord(run, "Bearer " + login.token, true))
            }
        }
        val activity = Robolectric.buildActivity(PostRecordActivity::class.java).setup().get()
        // More than one item means the first page and its trailing Bottom item have arrived.
        TestData.waitUntil { activity.items.size > 1 }
        val first = activity.items.filterIsInstance<PostRecordVm>()
        // The first page holds 20 posts and ends with a Bottom item, which is what lets more be
        // loaded.
        assertEquals(20, first.size)
        assertTrue(activity.items.last() is Bottom)
        PostRecordActivity.loadMoreRecords(activity)
        TestData.waitUntil { activity.items.filterIsInstance<PostRecordVm>().size > 20 }
        val all = activity.items.filterIsInstance<PostRecordVm>()
        // At least 25, not exactly, once the second page is in.
        assertTrue(all.size >= 25)
        // Ids fall strictly from each post to the next, so the list is newest first and no post
        // repeats across pages.
        assertTrue(all.zipWithNext().all { (a, b) -> a.id > b.id })
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.visibility = View.VISIBLE
        // A 3000 px tall exact measure lays out the first rows so they can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 3000)
        // The row shows the distance in kilometres: 3000 m is formatted from 3.0.
        assertEquals(CommonUtils.formatDecimal(all[0].distance / 1000), list.getChildAt(0).findViewById<DoubleTextView>(R.id.txtDistance).primaryText)
        // Scrolling binds recycled rows again: one without a picture shows none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 300)
        // Twelve scrolls of 200 px, 2400 px in all, recycle the rows of the 300 px list many
        // times.
        repeat(12) {
            list.scrollBy(0, 200)
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                // Rows bound to anything other than a post, such as the Bottom item, are skipped.
                val vm = activity.items[list.getChildAdapterPosition(row)] as? PostRecordVm ?: continue
                assertEquals(vm.thumb != null, row.findViewById<View>(R.id.track_thumb).visibility == View.VISIBLE)
            }
        }
    }
}
