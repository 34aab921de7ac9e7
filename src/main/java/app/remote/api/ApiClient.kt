/*
 * Holds one shared Retrofit instance and the service interfaces made from it. Retrofit is built
 * when the object is first touched, and each API proxy is created on first use and then reused.
 */
package app.remote.api

import com.sellara.runningdiary.model.Cst
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * ByteArray fields pass through ByteArrayAdapter, so they travel as Base64 strings in JSON.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(ByteArray::class.java,
            ByteArrayAdapter
        ).create()))
        .baseUrl(Cst.baseUrl)
        .build()

    val accountApi: AccountApi by lazy { retrofit.create(AccountApi::class.java) }
    val rankingApi: RankingApi by lazy { retrofit.create(RankingApi::class.java) }
    val recordApi: RecordApi by lazy { retrofit.create(RecordApi::class.java) }
    val postRecordApi: PostRecordApi by lazy { retrofit.create(PostRecordApi::class.java) }
    val commonApi: CommonApi by lazy { retrofit.create(CommonApi::class.java) }
}
