package com.sellara.runningdiary

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.ui.views.DoubleTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    @Test
    fun startShowsEmptyViewWithoutRuns() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestData.waitUntil { activity.emptyView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtLogin).visibility)
    }

    @Test
    fun savedRunShowsItsRow() {
        val record = TestData.run(System.currentTimeMillis(), 5230f)
        TestData.save(record)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestData.waitUntil { activity.items.isNotEmpty() }
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertTrue(activity.items.contains(record))
        assertEquals("5.23", list.getChildAt(0).findViewById<DoubleTextView>(R.id.dtvDistance).primaryText)
    }
}
