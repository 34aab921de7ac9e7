/*
 * Refreshes the cached user from the account API when a token is held, sending the cached user's
 * updateTime, or 0 when none is cached. Returned data is stored through UserSession.saveUser and
 * announced with UserUpdatedEvent, while a failed response changes nothing.
 */
package app.sync

import app.util.CommonUtils
import app.util.postEvent
import app.remote.api.ApiClient
import app.model.data.UserUpdatedEvent
import com.sellara.runningdiary.db.AppDatabase

object UserSyncer {
    @JvmField
    val accountRepo = ApiClient.accountApi
    @JvmField
    val recordDao = AppDatabase.instance.recordDao()

    fun syncUser() {
        if (!UserSession.hasToken()) {
            return
        }
        val updateTime = if (UserSession.hasUser()) {
            UserSession.currentUser!!.updateTime
        } else {
            0L
        }
        val authHeader = UserSession.getAuthHeader()
        val response = CommonUtils.executeForResult(accountRepo.getAccount(updateTime, authHeader))

        if (response.success) {
            // A 204 reply has no content, so the cached user stays as it is and no UserUpdatedEvent
            // event is posted.
            if (response.code == 204) {
                return
            }
            val vm = response.requireData
            UserSession.saveUser(vm)
            postEvent(UserUpdatedEvent())
        }
    }
}
