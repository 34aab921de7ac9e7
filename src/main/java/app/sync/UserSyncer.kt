package app.sync

import app.AppHelper
import app.Navigator
import app.remote.api.ApiClient
import app.model.data.TrainingLoad
import com.sellara.runningdiary.db.AppDatabase

object UserSyncer {
    private val accountRepo = ApiClient.account
    private val recordDao = AppDatabase.instance.recordDao()

    fun syncUser() {
        if (!UserSession.hasToken()) {
            return
        }
        // The cached user's updateTime is sent with the request, and 0 is sent when no user is
        // cached yet.
        val updateTime = if (UserSession.hasUser()) {
            UserSession.currentUser!!.updateTime
        } else {
            0L
        }
        val authHeader = UserSession.getAuthHeader()
        val response = AppHelper.execute(accountRepo.getAccount(updateTime, authHeader))

        if (response.success) {
            // A 204 reply has no content, so the cached user stays as it is and no TrainingLoad
            // event is posted.
            if (response.code == 204) {
                return
            }
            Navigator.postEvent(TrainingLoad())
            val vm = response.requireData
            UserSession.saveUser(vm)
        }
    }
}
