/*
 * Drives the account screens end to end under Robolectric against the test server: signing up,
 * logging in and a server error. Each test resets shared test state before and after, then opens
 * AccountActivity. It finds the fragments by the tags 'login', 'register' and 'sync', clicks their
 * views, and uses TestData.waitUntil to wait for work done off the main thread. The sign-up test
 * checks that a local run reaches the server under the new account, and the login test checks that
 * the account's runs come down. The last test replaces the server with one that always answers
 * with an error.
 */
package app.account.callbacks

import android.view.View
import app.remote.api.ApiClient
import app.sync.RecordSyncer
import app.sync.UserSession
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.model.account.RegisterVm
import com.sellara.runningdiary.ui.account.AccountActivity
import com.sellara.runningdiary.ui.account.LoginFragment
import com.sellara.runningdiary.ui.account.RegisterFragment
import com.sellara.runningdiary.ui.account.SyncFragment
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    /**
     * Returns null while no fragment with that tag has been added.
     */
    private fun fragment(activity: AccountActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)

    private fun syncDone(activity: AccountActivity): SyncFragment {
        // The safe calls keep the condition false, rather than throwing, while the sync fragment
        // is still absent; the done button turning enabled marks the end of the sync.
        TestData.waitUntil { (fragment(activity, "sync") as SyncFragment?)?.txtDone?.isEnabled == true }
        return fragment(activity, "sync") as SyncFragment
    }

    @Test
    fun signingUpShowsTheNewAccountIdThenUploadsTheLocalRuns() {
        TestServer.server
        // This run is saved before any account exists, so the sign-up flow must upload it.
        val run = TestData.run(System.currentTimeMillis(), 6000f)
        TestData.save(run)
        val activity = TestData.open(AccountActivity::class.java)
        (fragment(activity, "login") as LoginFragment).txtRegister.performClick()
        TestData.waitUntil { fragment(activity, "register") != null }
        val register = fragment(activity, "register") as RegisterFragment
        // 'abc' fails the password rule, so the click only sets the error and starts nothing.
        register.txtPassword.setText("abc")
        register.txtRegister.performClick()
        assertEquals(activity.getString(R.string.password_rule), register.txtPassword.error.toString())
        register.txtPassword.setText("secret123")
        register.txtRegister.performClick()
        // finishMode turns true once the server has created the account.
        TestData.waitUntil { register.finishMode }
        val user = UserSession.currentUser!!
        assertEquals(user.nameId, register.txtNameId.text.toString())
        assertEquals(View.VISIBLE, register.txtNameId.visibility)
        // The same button, now in finish mode, posts the success event that opens the sync step.
        register.txtRegister.performClick()
        val sync = syncDone(activity)
        // The local run is now held on the server under the new user's id.
        assertNotNull(TestServer.server.record(user.id, run.id))
        sync.txtDone.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loggingInRefusesAWrongPasswordThenBringsTheRunsDown() {
        // The account and its three runs are created through the API on a worker, which returns
        // the new account id for the login form.
        val nameId = TestData.onWorker {
            TestServer.server
            val login = CommonUtils.executeForResult(ApiClient.accountApi.register(RegisterVm().apply { password = "secret123" })).requireData
            for (i in 0 until 3) {
                // The three runs are one minute apart (offsets 0, 60,000 and 120,000 ms), each
                // sent with the new account's bearer token.
                CommonUtils.executeForCode(ApiClient.recordApi.uploadRecord(TestData.run(System.currentTimeMillis() - i * 60_000L, 2000f), "Bearer " + login.token, false))
            }
            login.user.nameId
        }
        // A run that an earlier account already holds.
        val earlier = TestData.run(System.currentTimeMillis() - 86_400_000L, 4000f).apply { userId = 7 }
        TestData.save(earlier)
        val activity = TestData.open(AccountActivity::class.java)
        val login = fragment(activity, "login") as LoginFragment
        login.accountInput.setText(nameId)
        login.passwordInput.setText("wrong1234")
        login.loginButton.performClick()
        // The error text is set only after the server answers, so the test waits for it.
        TestData.waitUntil { login.passwordInput.error != null }
        assertEquals("Wrong account id or password", login.passwordInput.error.toString())
        // The failed login left the earlier account's run untouched.
        assertEquals(7, TestData.onWorker { AppDatabase.instance.recordDao().getRecordsInRange(earlier.id, earlier.id + 1)[0].userId })
        login.passwordInput.setText("secret123")
        login.loginButton.performClick()
        syncDone(activity)
        // One local run plus the three downloaded ones makes 4.
        assertEquals(4, TestData.onWorker { AppDatabase.instance.recordDao().countRecords() })
        assertEquals(false, RecordSyncer.downloading)
        assertTrue(UserSession.isLoggedIn())
    }

    @Test
    fun aServerErrorShowsTheServersOwnText() {
        TestServer.stop()
        // The old server is stopped first so this one can bind the same port, read from the
        // runningdiary.server property.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", URI(System.getProperty("runningdiary.server")).port), 0)
        down.createContext("/") { exchange ->
            val text = "Down for maintenance".toByteArray()
            // Every request gets status 503 with the text as its body.
            exchange.sendResponseHeaders(503, text.size.toLong())
            exchange.responseBody.use { it.write(text) }
        }
        down.start()
        try {
            val activity = TestData.open(AccountActivity::class.java)
            val login = fragment(activity, "login") as LoginFragment
            login.accountInput.setText("100001")
            login.passwordInput.setText("secret123")
            login.loginButton.performClick()
            TestData.waitUntil { login.passwordInput.error != null }
            // The message is neither blank nor paired with code 410, so handleLoginResult shows it
            // unchanged.
            assertEquals("Down for maintenance", login.passwordInput.error.toString())
        } finally {
            // The server stops with no delay even when an assertion fails, which frees the port.
            down.stop(0)
        }
    }
}
