package app.account.callbacks

import android.app.Activity
import app.sync.UserSession
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.AccountActivity
import com.sellara.runningdiary.ui.account.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.GoogleSignInStandIn

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    @Test
    fun theGoogleAccountSignsInAgainstTheServer() {
        TestServer.server
        val activity = TestData.open(AccountActivity::class.java)
        val login = activity.supportFragmentManager.findFragmentByTag("login") as LoginFragment
        login.btnGoogleSignIn.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(GoogleSignInStandIn::class.java, request.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(hub).resultIntent)
        TestData.waitUntil { UserSession.hasToken() && activity.supportFragmentManager.findFragmentByTag("sync") != null }
        assertTrue(UserSession.currentUser!!.googleId!!.startsWith("google-"))
        assertEquals("Google runner", UserSession.currentUser!!.name)
    }
}
