/*
 * Checks Google sign-in from the login button through to the server. The request the login
 * fragment starts is answered by the GoogleSignInStandIn activity, and its result is fed back to
 * AccountActivity.
 */
package app.account.callbacks

import app.sync.UserSession
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.AccountActivity
import com.sellara.runningdiary.ui.account.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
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
        // MainActivity is opened first so its action bar can later show the signed-in name.
        val main = TestData.open(MainActivity::class.java)
        val activity = TestData.open(AccountActivity::class.java)
        val login = activity.supportFragmentManager.findFragmentByTag("login") as LoginFragment
        login.btnGoogleSignIn.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Built from the very intent the login fragment started; its result code and intent are
        // passed back as the sign-in result.
        val hub = Robolectric.buildActivity(GoogleSignInStandIn::class.java, request.intent).setup().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        // Both conditions must hold: the session has a token and the sync fragment has been added.
        TestData.waitUntil { UserSession.hasToken() && activity.supportFragmentManager.findFragmentByTag("sync") != null }
        // The server holds the Google account the session signed in to, and the main screen's header shows it.
        val user = UserSession.currentUser!!
        val held = TestServer.server.user(user.nameId)!!
        assertEquals(held.googleId, user.googleId)
        // The server records the account as coming from google.
        assertEquals("google", held.from)
        TestData.waitUntil { main.supportActionBar?.title == held.name }
        assertEquals(held.name, main.supportActionBar?.title)
    }
}
