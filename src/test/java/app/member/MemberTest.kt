/*
 * Robolectric test of redeeming codes on MemberActivity. A guest is sent to AccountActivity. A
 * signed-up user sees the trial state, an error for each of a blank, unknown and used code, and
 * the member state after a good code. redeem types a code, taps exchange and waits until
 * finishBlocked is false, then returns the field so its error can be read; TestServer supplies the
 * account and the codes.
 */
package app.member

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.AccountActivity
import com.sellara.runningdiary.ui.member.MemberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemberTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    private fun redeem(activity: MemberActivity, code: String): EditText {
        val field = activity.findViewById<EditText>(R.id.txtCode)
        field.setText(code)
        activity.findViewById<Button>(R.id.btnExchange).performClick()
        // finishBlocked stays true while an exchange is under way, so waiting for false means the
        // answer has arrived.
        TestData.waitUntil { !activity.finishBlocked }
        return field
    }

    @Test
    fun aGuestIsAskedToLogInFirst() {
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // With no login, exchange opens the account screen instead of checking the code.
        activity.findViewById<Button>(R.id.btnExchange).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun codesAreCheckedAndAGoodOneMakesAMember() {
        TestServer.signUp()
        TestServer.server.addRedeemCode("FOREVER-1", 2, 0)
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.txtState)
        // A fresh sign-up starts with 10 trial days left.
        assertEquals("试用还剩 10 天", state.text.toString())
        // A code made of only a space counts as empty.
        assertEquals("需要填写兑换码", redeem(activity, " ").error.toString())
        assertEquals("兑换码不存在", redeem(activity, "NOPE").error.toString())
        val field = redeem(activity, "FOREVER-1")
        TestData.waitUntil { state.text == "永久会员" }
        assertEquals("永久会员", state.text.toString())
        // A successful redeem leaves no error on the field.
        assertNull(field.error)
        // Entering the same code a second time is rejected as already used.
        assertEquals("兑换码已经使用过", redeem(activity, "FOREVER-1").error.toString())
        // Typing clears the shown error.
        field.setText("X")
        assertNull(field.error)
    }
}
