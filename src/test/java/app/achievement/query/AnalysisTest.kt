/*
 * Checks the analysis screen for a guest with local runs only, and for a signed-in user whose
 * figures come from the server. open waits until the score text is filled, because the figures
 * load after the activity is set up. The guest test lets the main looper run for two seconds so
 * animations finish before views are read.
 */
package app.achievement.query

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.remote.api.ApiClient
import app.sync.UserSession
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.model.account.UserVm
import com.sellara.runningdiary.ui.account.UserInfoActivity
import com.sellara.runningdiary.ui.analysis.AnalysisActivity
import com.sellara.runningdiary.ui.views.RingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    /**
     * One timestamp is shared by all runs of a test.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    private fun open(): AnalysisActivity {
        val activity = Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
        TestData.waitUntil { activity.findViewById<TextView>(R.id.txtScore).text.isNotEmpty() }
        return activity
    }

    private fun text(activity: AnalysisActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aGuestSeesTotalsAndBests() {
        // The longest run is 10,000 at pace 330, and the fastest is 5,000 at the lower pace 300.4,
        // so the two bests come from different runs.
        val longest = TestData.run(now, 10_000f, 3300).apply { pace = 330f }
        val fastest = TestData.run(now - 86_400_000L, 5000f, 1500).apply { pace = 300.4f }
        TestData.save(fastest, longest)
        val activity = open()
        // 10,000 + 5,000 = 15,000, shown as 15.0.
        assertEquals("15.0", text(activity, R.id.txtDistance))
        assertEquals(app.util.formatMeters(10_000f), text(activity, R.id.txtLongestDistance))
        assertEquals(CommonUtils.formatDate(longest.id), text(activity, R.id.txtLongestDistanceId))
        assertEquals(CommonUtils.formatDate(fastest.id), text(activity, R.id.txtFastestPaceId))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Locally computed info has no level data: the ring stays at 0 rather than NaN.
        val ring = activity.findViewById<RingView>(R.id.ringView)
        assertEquals(0f, ring.progress)
        // The weekly goal is drawn in colours that stand out from the page.
        val goal = activity.findViewById<View>(R.id.viewGoal)
        // The goal view is drawn into a bitmap; GraphicsMode NATIVE is what lets real pixels come
        // out.
        val bitmap = Bitmap.createBitmap(goal.width, goal.height, Bitmap.Config.ARGB_8888)
        goal.draw(Canvas(bitmap))
        val pixels = IntArray(goal.width * goal.height).also { bitmap.getPixels(it, 0, goal.width, 0, 0, goal.width, goal.height) }
        val page = activity.getColor(R.color.analysis)
        // At least one fully opaque pixel must differ from the page colour.
        assertTrue(pixels.any { Color.alpha(it) == 255 && it != page })
        // A tap on the ring swaps the level figures for the next level; the ring stays.
        val nextLevel = activity.findViewById<View>(R.id.txtNextLevel)
        assertEquals(0f, nextLevel.alpha)
        ring.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(1f, nextLevel.alpha)
        // Walks from the ring up through every parent to check that none of them faded.
        assertTrue(generateSequence<View>(ring) { it.parent as? View }.all { it.alpha == 1f })
    }

    @Test
    fun aSignedInUserSeesTheServersInfoAndTheirProfile() {
        // Names are unique on the shared stand-in.
        val fox = "Hill Hare " + System.nanoTime()
        TestServer.signUp()
        // The name is changed through the API on a worker before any sync.
        TestData.onWorker {
            CommonUtils.executeForResult(ApiClient.accountApi.updateAccount(UserVm().apply {
                nameId = UserSession.currentUser!!.nameId; name = fox
            }, UserSession.getAuthHeader()))
        }
        val run = TestData.run(now, 42_195f)
        TestData.save(run)
        // The run goes up first, and the user's info is fetched afterwards.
        TestData.onWorker { app.sync.RecordSyncer.syncRecords() }
        TestData.onWorker { app.sync.UserSyncer.syncUser() }
        val activity = open()
        // After the single 42,195 run, the score shows as three digits with leading zeros.
        assertEquals("042", text(activity, R.id.txtScore))
        assertEquals(fox, text(activity, R.id.txtName))
        // No slogan was set, so the slogan view is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtSlogan).visibility)
        activity.findViewById<View>(R.id.txtName).performClick()
        // Tapping the name starts UserInfoActivity.
        assertEquals(UserInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
