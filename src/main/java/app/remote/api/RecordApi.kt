/*
 * Uploads, lists, downloads and deletes records on the server, and every call sends the token as
 * the Authorization header.
 */
package app.remote.api

import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.CodeResult
import com.sellara.runningdiary.model.Result
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RecordApi {
    /**
     * The binary and the record id travel separately: the file goes as a multipart part and the id
     * as a query parameter.
     */
    @Multipart
    @POST("record/upload/bin")
    fun uploadRecordBin(
        @Part file: MultipartBody.Part,
        @Header("Authorization") token: String,
        @Query("id") id: Long
    ): Call<CodeResult>

    /**
     * The Record goes as a Gson JSON body, so any ByteArray fields in it become Base64 strings.
     */
    @POST("record/upload")
    fun uploadRecord(
        @Body record: Record,
        @Header("Authorization") token: String,
        @Query("isPost") isPost: Boolean
    ): Call<CodeResult>

    @GET("record")
    fun getRecords(
        @Query("edgeId") edgeId: Long,
        @Query("pageSize") pageSize: Int,
        @Header("Authorization") token: String
    ): Call<Result<List<Record>>>

    /**
     * Returns a raw ResponseBody instead of a converted object, so the caller reads the bytes
     * itself.
     */
    @GET("record/bin")
    fun getRecordBin(
        @Header("Authorization") token: String,
        @Query("id") id: Long
    ): Call<ResponseBody>

    /**
     * The list of ids is sent as a JSON array in the request body.
     */
    @POST("record/delete")
    fun deleteRecords(
        @Body ids: List<Long>,
        @Header("Authorization") token: String
    ): Call<CodeResult>
}
