/*
 * Holds the shared ranking API instance and the ranking page size.
 */
package app.rank

import app.remote.api.ApiClient
import app.remote.api.RankingApi
import app.sync.UserSession

object RankConfig {

    @JvmField
    val rankingService : RankingApi = ApiClient.rankingApi

    // 分页大小
    fun getPageLimit () : Int {
        // Returns 100 when the current user's id is 1, otherwise 20; hasUser is checked before the
        // !! dereference.
        return if (UserSession.hasUser() && UserSession.currentUser!!.id == 1) {
            100
        }else{
            20
        }
    }
}
