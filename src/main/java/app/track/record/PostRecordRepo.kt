/*
 * Exposes ApiClient's post-record API to Java callers as a static field.
 */
package app.track.record

import app.remote.api.ApiClient

object PostRecordRepo {
    @JvmField
    val postRecordDao = ApiClient.postRecordApi
}
