/*
 * Sets up the process when it starts: forces the light theme, publishes itself as App.instance,
 * restores the saved user and token from preferences, creates two notification channels on Oreo
 * and later, starts crash reporting, queues the startup and prefetch tasks on the shared executor
 * and subscribes to EventBus. After that, each LatestRecord event queues the auto-sync task unless
 * the "autoSync" preference is false.
 */
package com.sellara.runningdiary

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import app.util.AppStartTask
import app.util.CommonUtils
import app.util.AutoSyncTask
import app.sync.PrefetchTask
import app.sync.UserSession
import app.sync.UserVmTypeToken
import app.model.data.LatestRecord
import app.util.isLoggedOut
import app.util.isOreoOrLater
import app.util.logInfo
import app.util.registerSubscriber
import app.settings.listeners.AppPrefs
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.model.account.UserVm
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.Subscribe

class App : Application() {
    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate()
        // Reading App.instance before this line throws, because a lateinit property is not yet
        // set.
        instance = this
        // Restore the saved user and token once per process
        if (!UserSession.initialized) {
            // The flag is set before the restore, so a second onCreate in the same process skips
            // it.
            UserSession.initialized = true
            val prefs = UserSession.prefs
            val userJson = prefs.getString("u", null)
            if (userJson != null) {
                UserSession.currentUser = CommonUtils.gson.fromJson<UserVm>(userJson, UserVmTypeToken().type)
                // The token is read only when user JSON is stored under "u". With no saved user,
                // neither field is changed.
                UserSession.token = prefs.getString("t", null)
            }
        }
        val manager =
            (getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        // NotificationChannel exists only from Oreo on, so older versions create no channels.
        if (isOreoOrLater()) {
            val syncChannel =
                NotificationChannel("sync", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
            syncChannel.description = getString(R.string.app_name)
            manager.createNotificationChannel(syncChannel)
            val syncChannelMe =
                NotificationChannel("running", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
            syncChannelMe.description = getString(R.string.app_name)
            manager.createNotificationChannel(syncChannelMe)
        }
        CrashReport.initCrashReport(applicationContext, Cst.BuglyAppId, false)
        CommonUtils.executor.execute(AppStartTask(this))
        // A signed-in user is refreshed from the server.
        CommonUtils.executor.execute(PrefetchTask.INSTANCE)
        // Registration is needed for onEvent to receive LatestRecord events.
        registerSubscriber(this)
        logInfo("is release = " + isLoggedOut())
        CommonUtils.dumpMemoryInfo()
    }

    @Subscribe
    fun onEvent(e: LatestRecord) {
        // The default is true, so auto-sync runs when the preference has never been saved.
        if (AppPrefs.preferences.getBoolean("autoSync", true)) CommonUtils.executor.execute(
            AutoSyncTask.INSTANCE
        )
    }
}
