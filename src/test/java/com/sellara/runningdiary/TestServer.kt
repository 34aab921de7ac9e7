package com.sellara.runningdiary

import app.remote.api.ApiClient
import app.sync.UserSession
import app.util.CommonUtils
import com.sellara.runningdiary.model.account.LoginResult
import com.sellara.runningdiary.model.account.RegisterVm
import standin.RunningDiaryServer
import java.net.URI

/** The stand-in server at the address the tests give the app (surefire's runningdiary.server). */
object TestServer {
    private var running: RunningDiaryServer? = null

    /** Started on first use, and again (empty) after [stop]. */
    val server: RunningDiaryServer
        get() = running ?: RunningDiaryServer(URI(System.getProperty("runningdiary.server")).port).start().also { running = it }

    /** The server goes away, as when it can't be reached. */
    fun stop() {
        running?.stop()
        running = null
    }

    /** A new account, signed in through the app's own call and session. */
    fun signUp(): LoginResult {
        server
        val result = TestData.onWorker {
            CommonUtils.executeForResult(ApiClient.accountApi.register(RegisterVm().apply { password = "secret123" }))
        }.requireData
        UserSession.saveToken(result.token)
        UserSession.saveUser(result.user)
        return result
    }
}
