/*
 * Declares the account and info endpoints as Retrofit calls, which ApiClient.accountApi creates.
 * Each method only builds a Call, and the caller must execute or enqueue it. Register and both
 * logins send no header. Every other method takes the token string and sends it unchanged as the
 * Authorization header.
 */
package app.remote.api

import com.sellara.runningdiary.model.CodeResult
import com.sellara.runningdiary.model.ExchangeVm
import com.sellara.runningdiary.model.InfoVm
import com.sellara.runningdiary.model.Result
import com.sellara.runningdiary.model.account.GoogleSignInVm
import com.sellara.runningdiary.model.account.LoginResult
import com.sellara.runningdiary.model.account.LoginVm
import com.sellara.runningdiary.model.account.PasswordVm
import com.sellara.runningdiary.model.account.RegisterVm
import com.sellara.runningdiary.model.account.UserVm
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface AccountApi {
    @POST("account/register")
    fun register(@Body registerVm: RegisterVm) : Call<Result<LoginResult>>

    @POST("account/login")
    fun login(@Body loginVm: LoginVm) : Call<Result<LoginResult>>

    @POST("account/login/google")
    fun loginWithGoogle(@Body googleSignInVm: GoogleSignInVm): Call<Result<LoginResult>>

    /**
     * Answers with a Boolean inside Result, and the name goes out as the nameId query parameter.
     */
    @GET("account/exist/name-id")
    fun checkNameIdExists(@Query("nameId") nameId: String, @Header("Authorization") token: String): Call<Result<Boolean>>

    @GET("account/exist/nick-name")
    fun checkNickNameExists(@Query("nickName") nickName: String, @Header("Authorization") token: String): Call<Result<Boolean>>

    /**
     * Replies with a CodeResult instead of a Result-wrapped value.
     */
    @POST("account/reset-pwd")
    fun resetPassword(@Body passwordVm: PasswordVm, @Header("Authorization") token: String) : Call<CodeResult>

    /**
     * updateTime goes out as a query parameter alongside the token header.
     */
    @GET("account")
    fun getAccount(@Query("updateTime") updateTime: Long, @Header("Authorization") token: String): Call<Result<UserVm>>

    @PUT("account")
    fun updateAccount(@Body userVm: UserVm, @Header("Authorization") token: String): Call<Result<UserVm>>

    @GET("info")
    fun getInfo(@Header("Authorization") token: String) : Call<Result<InfoVm>>

    /**
     * In this multipart upload the caller builds the file part, and the reply carries a UserVm.
     */
    @Multipart
    @PUT("account/avatar")
    fun uploadAvatar(@Part file: MultipartBody.Part, @Header("Authorization") token: String): Call<Result<UserVm>>

    /**
     * The header parameter is named authorization here, but it carries the same token string.
     */
    @POST("code")
    fun exchangeCode(@Body exchangeVm: ExchangeVm, @Header("Authorization") authorization: String): Call<CodeResult>
}
