package com.sellara.runningdiary

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsEmptyViewWithoutRuns() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForList(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun savedRunShowsItsRow() {
        val record = Record().apply {
            id = System.currentTimeMillis()
            startTime = id - 1_800_000
            endTime = id
            distance = 5230f
            timeTaken = 1800
        }
        // Room refuses the main thread, as the app's own tasks do.
        Thread { AppDatabase.instance.recordDao().insert(record) }.apply { start() }.join()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForList(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertTrue(activity.items.contains(record))
        val row = list.getChildAt(0)
        assertEquals("5.23", row.findViewById<com.sellara.runningdiary.ui.views.DoubleTextView>(R.id.dtvDistance).primaryText)
    }

    /** The first page is read on the shared executor, then handed to the main thread. */
    private fun waitForList(activity: MainActivity) {
        val deadline = System.currentTimeMillis() + 5000
        while (activity.items.isEmpty() && activity.emptyView.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
