/*
 * Handles the redeem button. Guests get the login prompt, and a blank code puts an error on
 * codeEdit. Otherwise it raises the activity's shared finishBlocked flag, hides the soft keyboard
 * and queues an ExchangeSubmitRunnable on the background executor. While the flag is true, later
 * clicks return early.
 */
package app.member

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.sync.UserSession
import app.util.CommonUtils
import app.util.showLoginRequired
import com.sellara.runningdiary.ui.member.MemberActivity

class RedeemClickListener(
    private val activity: MemberActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (UserSession.isGuest()) {
            showLoginRequired(activity, true)
            return
        }

        // 兑换中禁止重复操作
        if (activity.finishBlocked) return

        val code = activity.codeEdit.text?.toString()
        // isNullOrBlank also covers a null text and smart-casts code to non-null for the submit
        // below.
        if (code.isNullOrBlank()) {
            activity.codeEdit.requestFocus()
            activity.codeEdit.error = "需要填写兑换码"
        } else {
            activity.codeEdit.error = null
            activity.finishBlocked = true

            // 收起软键盘
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.codeEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // 提交
            CommonUtils.executor.execute(ExchangeSubmitRunnable(code, activity))
        }

    }

}
