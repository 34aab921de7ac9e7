/*
 * Runs off the main thread: it checks whether the trimmed nickname already exists, waits for the
 * call, and posts the result onto the name field unless the activity is gone. A null text throws
 * at the trim.
 */
package app.account.callbacks

import app.sync.UserSession
import app.util.CommonUtils
import com.sellara.runningdiary.ui.account.UserInfoActivity

/**
 * 昵称检测提示 Runnable
 */
class NameSaveTask(
    private val activity: UserInfoActivity,
    private val text: String?
) : Runnable {

    override fun run() {
        val response = activity.userSyncer.accountRepo
            .checkNickNameExists(text!!.trim(), UserSession.getAuthHeader())
        val result = CommonUtils.executeForResult(response)
        if (CommonUtils.isActivityGone(activity)) {
            return
        }
        activity.nameInput.post(ShowNameExistsTask(activity, result))
    }
}
