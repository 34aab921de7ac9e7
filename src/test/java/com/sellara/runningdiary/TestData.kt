package com.sellara.runningdiary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.settings.listeners.AppPrefs
import app.sync.UserSession
import app.util.CommonUtils
import com.fenrozo.android.krop.KropView
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ThreadPoolExecutor
import java.time.Duration

/**
 * Robolectric keeps the app's singletons (the database, the prefs, the session) across tests:
 * each test starts from an empty table, empty prefs and no user.
 */
object TestData {
    private val opened = ArrayList<ActivityController<*>>()

    /** Opens a screen as Android would; reset() closes it, so it hears no later test's events. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    fun reset() {
        finish()
        AppPrefs.preferences.edit().clear().commit()
        UserSession.logout()
        onWorker { AppDatabase.instance.clearAllTables() }
    }

    /**
     * Ends a test: its screens close, its background work ends and the main looper runs dry.
     * A message left queued would be dropped with the test, and EventBus would then wait for it
     * and deliver nothing more on the main thread.
     */
    fun finish() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        val pool = CommonUtils.executor as ThreadPoolExecutor
        val deadline = System.currentTimeMillis() + 10_000
        while (pool.activeCount > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (pool.activeCount > 0) println("TestData.finish: ${pool.activeCount} tasks still running")
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A crop screen laid out at [width] × [height]: the picture settles in the frame, done closes it. */
    fun cropAndFinish(screen: Activity, cropView: KropView, done: View, width: Int, height: Int) {
        cropView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        cropView.layout(0, 0, width, height)
        cropView.imageView.e()
        done.performClick()
        waitUntil { screen.isFinishing }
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
