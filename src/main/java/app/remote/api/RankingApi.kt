/*
 * Reads rankings. getRankings sends direction, edgePosition and pageSize as query parameters and
 * no token, while getMyPosition sends only the Authorization header.
 */
package app.remote.api

import com.sellara.runningdiary.model.RankingVm
import com.sellara.runningdiary.model.Result
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface RankingApi {
    @GET("ranking")
    fun getRankings(
        @Query("direction") direction: Int,
        @Query("edgePosition") edgePosition: Int,
        @Query("pageSize") pageSize: Int
    ) : Call<Result<List<RankingVm>>>

    @GET("ranking/my-position")
    fun getMyPosition(
        @Header("Authorization") token: String
    ) : Call<Result<List<RankingVm>>>
}
