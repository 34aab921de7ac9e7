package com.sellara.runningdiary

import android.os.Looper
import app.settings.listeners.AppPrefs
import app.sync.UserSession
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Robolectric keeps the app's singletons (the database, the prefs, the session) across tests:
 * each test starts from an empty table, empty prefs and no user.
 */
object TestData {
    fun reset() {
        onWorker { AppDatabase.instance.clearAllTables() }
        AppPrefs.preferences.edit().clear().commit()
        UserSession.logout()
    }

    /** Room refuses the main thread, as the app's own tasks do. */
    fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    fun run(endMillis: Long, metres: Float, seconds: Int = 1800) = Record().apply {
        id = endMillis
        startTime = endMillis - seconds * 1000L
        endTime = endMillis
        distance = metres
        timeTaken = seconds
    }

    fun save(vararg records: Record) = onWorker { records.forEach { AppDatabase.instance.recordDao().insert(it) } }

    /** Lets the shared executor and the main looper finish, until [done] or [millis]. */
    fun waitUntil(millis: Long = 5000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
