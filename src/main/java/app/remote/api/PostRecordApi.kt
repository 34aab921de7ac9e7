/*
 * Fetches a list of PostRecordVm without a token, passing only edgeId as a query parameter.
 */
package app.remote.api

import com.sellara.runningdiary.model.PostRecordVm
import com.sellara.runningdiary.model.Result
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PostRecordApi {
    @GET("post-record")
    fun getPostRecords(@Query("edgeId") edgeId: Long) : Call<Result<List<PostRecordVm>>>
}
