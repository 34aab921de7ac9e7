/*
 * Runs off the main thread: it checks whether the trimmed name id already exists, waits for the
 * call, and posts the result onto the name id field unless the activity is gone. A null text
 * throws at the trim.
 */
package app.account.callbacks

import app.sync.UserSession
import app.util.CommonUtils
import com.sellara.runningdiary.ui.account.UserInfoActivity

/**
 * 保存用户名检测 Runnable
 */
class NameIdSaveTask(
    private val activity: UserInfoActivity,
    private val text: String?
) : Runnable {

    override fun run() {
        val response = activity.userSyncer.accountRepo
            .checkNameIdExists(text!!.trim(), UserSession.getAuthHeader())
        val result = CommonUtils.executeForResult(response)
        if (CommonUtils.isActivityGone(activity)) {
            return
        }
        activity.nameIdInput.post(UsernameCheckRunnable(activity, result))
    }
}
