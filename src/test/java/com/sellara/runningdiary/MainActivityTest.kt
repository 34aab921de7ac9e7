/*
 * Opens MainActivity with no runs stored and no user, and checks that it shows the empty view and
 * the login prompt.
 */
package com.sellara.runningdiary

import android.view.View
import org.junit.Assert.assertEquals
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
        // The empty view is shown only after the screen has read the empty table, so the test
        // waits for it before checking.
        TestData.waitUntil { activity.emptyView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtLogin).visibility)
    }
}
