/*
 * Sends Android error reports and event logs to the server as JSON bodies, and each is answered
 * with a CodeResult. Neither call sends an Authorization header.
 */
package app.remote.api

import com.sellara.runningdiary.model.AndroidError
import com.sellara.runningdiary.model.CodeResult
import com.sellara.runningdiary.model.EventLog
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CommonApi {
    @POST("common/android-error")
    fun reportAndroidError(@Body androidError: AndroidError): Call<CodeResult>

    @POST("common/event")
    fun reportEvent(@Body eventLog: EventLog): Call<CodeResult>
}
