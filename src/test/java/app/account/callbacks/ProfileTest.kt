/*
 * Checks the profile screen, UserInfoActivity. It closes without a session, saves edits to the
 * server and to the main screen's header, and flags an account id that another user already holds.
 */
package app.account.callbacks

import android.widget.EditText
import android.widget.TextView
import app.sync.UserSession
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.UserInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    @Test
    fun withoutASessionTheProfileAsksToLogInAndCloses() {
        // With no sign-up before it, the activity is already finishing straight after opening.
        assertTrue(TestData.open(UserInfoActivity::class.java).isFinishing)
    }

    @Test
    fun anEditedProfileIsSavedAndTheHeaderFollows() {
        TestServer.signUp()
        val main = TestData.open(MainActivity::class.java)
        val profile = TestData.open(UserInfoActivity::class.java)
        // nanoTime keeps the name different on every run.
        val name = "Ridge Runner " + System.nanoTime()
        val edit = profile.findViewById<TextView>(R.id.txtEdit)
        // The first click enters edit mode; the second click on the same button, below, saves.
        edit.performClick()
        TestData.waitUntil { edit.isEnabled }
        profile.findViewById<EditText>(R.id.txtName).setText(name)
        profile.findViewById<EditText>(R.id.txtSlogan).setText("Hills first")
        // The test waits for name validation to clear before saving.
        TestData.waitUntil { !profile.nameHasError }
        edit.performClick()
        // Both the session and the open MainActivity header must take on the new name.
        TestData.waitUntil { UserSession.currentUser!!.name == name && main.supportActionBar?.title == name }
        assertEquals(name, TestServer.server.user(UserSession.currentUser!!.nameId)!!.name)
        assertEquals("Hills first", main.supportActionBar?.subtitle)
    }

    @Test
    fun aTakenAccountIdIsFlaggedWhileTyping() {
        // The server keeps this first account through the reset, so its id stays taken when the
        // second user edits.
        val other = TestServer.signUp().user.nameId
        TestData.reset()
        TestServer.signUp()
        val profile = TestData.open(UserInfoActivity::class.java)
        profile.findViewById<TextView>(R.id.txtEdit).performClick()
        TestData.waitUntil { profile.editing }
        profile.findViewById<EditText>(R.id.txtNameId).setText(other)
        // The check runs as the text changes, so the test waits for it.
        TestData.waitUntil { profile.nameIdUsed }
        assertTrue(profile.nameIdHasError)
        assertEquals(profile.getString(R.string.user_id_is_used), profile.findViewById<EditText>(R.id.txtNameId).error.toString())
    }
}
