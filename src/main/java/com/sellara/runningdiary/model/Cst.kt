/*
 * Holds app-wide constants plus a few values that depend on login state, preferences or install
 * info. Those declared with val and an initializer, such as minRunDistance, are fixed when Cst is
 * first touched. Getters like baseUrl and maxTrailDays are recomputed on every read, so a changed
 * pref or install version shows up on the next access.
 */
package com.sellara.runningdiary.model

import app.util.isLoggedIn
import app.util.isLoggedOut
import app.settings.listeners.AppPrefs
import com.sellara.runningdiary.App
import com.sellara.runningdiary.R

object Cst {
    const val BuglyAppId = "YOUR_BUGLY_APP_ID"

    const val Tag = "RunningDiaryLog"
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    const val oneDayMs = 86400000L

    /**
     * Read once at first access: 100 while logged out, 10 while logged in; a later login or logout
     * does not change it.
     */
    val minRunDistance = if (isLoggedOut()) 100f else 10f

    val distanceToDestroyMap: Int
        get() {
            isLoggedIn()
            return 0
        }

    const val ListLoadMinDistance = 10

    const val syncBatchSize = 10

    // 最小精度取 15
    const val minAccuracy = 15f

    // 最小的有效的配速
    const val minPace = 15

    const val isPlay = false

    const val k = 1 + 0.036f

    const val loadDelay = 300L

    val isChina get() = true

    /**
     * The server: the system property "runningdiary.server" (runs and tests on this machine),
     * else the pref "server", else R.string.server_url.
     */
    val baseUrl: String
        get() = System.getProperty("runningdiary.server")
            ?: AppPrefs.preferences.getString("server", null)
            ?: App.instance.getString(R.string.server_url)

    const val defaultAvatar = "http://203.0.113.10/avatar/64fc8726-bb3e-4a14-bef0-bb1113fd8219.png"

    // 里程的设置
    const val mileSize = 1000

    // 半透明的效果。
    const val lowProfileAlpha = 0.175f

    const val defaultZoomLevel = 19.0

    const val maxZoomLevel = 19.5

    object NotificationIds {
        const val Running = 100
    }

    object Map {
        const val duration = 600L
    }

    /**
     * Re-read on each access: installs at version 19 or later get 10, earlier ones 21.
     */
    val maxTrailDays
        get() = if (AppPrefs.installInfo.version >= 19) 10 else 21
}
