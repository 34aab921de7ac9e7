/*
 * Robolectric tests of recording a run. startRun grants permissions, lifts battery restrictions
 * and turns GPS on. It then taps go on the main screen, opens the running screen from the intent
 * that was started, builds the service that screen asked for, taps go and waits until the service
 * runs. The tests then drive FRunningService directly with location fixes, step counter events and
 * GPS status changes, and check the dashboard, notification, database row, track file, pause and
 * lock rules, the map, permission requests and the goal panel. main keeps the main screen for
 * later checks, and services lists every built service so tearDown can destroy each one before
 * TestData.finish.
 */
package app.running.control

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.hardware.Sensor
import android.location.GpsStatus
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import app.settings.listeners.AppPrefs
import app.sync.TrackReader
import app.ui.widgets.DashboardMenuClickListener
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.MapMode
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.maps.TMapFragment
import org.junit.Assert.assertFalse
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.ui.running.FRunningService
import com.sellara.runningdiary.ui.running.RunningActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RunningTest {
    @Before
    fun setUp() = TestData.reset()

    /** The main screen the run was started from. */
    private lateinit var main: MainActivity

    /** The services a test started; the system ends them once stopped. */
    private val services = ArrayList<ServiceController<FRunningService>>()

    /**
     * Robolectric records a started service's intent but never runs it, so the tests build the
     * service themselves: create, then onStartCommand with flags 0 and start id 1; each controller
     * is kept for tearDown.
     */
    private fun service(intent: Intent) =
        Robolectric.buildService(FRunningService::class.java, intent).create().startCommand(0, 1).also { services.add(it) }.get()

    @After
    fun tearDown() {
        // runCatching keeps a destroy that throws from skipping the remaining services and
        // TestData.finish.
        services.forEach { runCatching { it.destroy() } }
        TestData.finish()
    }

    /**
     * A GPS fix that is accurate to 5 m and moving at 3 m/s, at the given wall time; longitude
     * defaults to 121.4.
     */
    private fun fix(lat: Double, time: Long, lng: Double = 121.4) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        speed = 3f
        this.time = time
        // The elapsed-realtime stamp is taken now, whatever wall time the fix carries.
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** Fixes going north by [step] degrees every [millis]. */
    private fun feed(service: FRunningService, count: Int, step: Double, millis: Long) {
        val start = System.currentTimeMillis()
        // At 31.2° north, 0.0001° of latitude is about 11 m and 0.0005° is about 56 m.
        for (i in 0 until count) service.onLocationChanged(fix(31.2 + i * step, start + i * millis))
    }

    /** Permissions granted, unrestricted, GPS on: the screen starts the service, then go. */
    private fun startRun(): Pair<RunningActivity, FRunningService> {
        val app = RuntimeEnvironment.getApplication()
        // Fine and coarse location plus activity recognition.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        // The battery exemption, without which go shows a rationale dialog instead of starting, as
        // theGoPanelShowsThisWeeksGoalAndGoWaitsForBatteryAndGps checks.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        // GPS is on; with it off, go only shows a tip.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A new user's way in: the main screen's go button.
        main = TestData.open(MainActivity::class.java)
        // The go button on the main screen starts RunningActivity.
        main.goButton.performClick()
        // Opens the running screen with the intent that the main screen started.
        val activity = TestData.open(RunningActivity::class.java, shadowOf(main).nextStartedActivity)
        // Opening the running screen asked for the service.
        val started = shadowOf(app).nextStartedService
        assertEquals(FRunningService::class.java.name, started.component!!.className)
        val service = service(started)
        // Go starts the run; the service may report it on isRunning only later.
        activity.goImage.performClick()
        TestData.waitUntil { service.isRunning }
        return activity to service
    }

    /** The tooltip texts now shown on a screen. */
    private fun tips(activity: Activity): List<String> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Tips are views added to the content root; each child holding a TextView with id text
        // contributes that text.
        return (0 until content.childCount).mapNotNull { content.getChildAt(it).findViewById<TextView>(R.id.text)?.text?.toString() }
    }

    @Test
    fun aRunIsRecordedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, service) = startRun()
        assertTrue(service.isRunning)
        val start = System.currentTimeMillis()
        // North for 300 m, then east: a bend.
        for (i in 0..12) service.onLocationChanged(fix(31.2 + minOf(i, 6) * 0.0005, start + i * 20_000L, 121.4 + maxOf(0, i - 6) * 0.0005))
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // Two readings of the cumulative step counter a second apart: 1000, then 1030.
        for (steps in listOf(1000f, 1030f)) {
            service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(steps)).setTimestamp(1).build())
            SystemClock.sleep(1000)
        }
        assertTrue(service.distance > 250f)
        assertTrue(service.calories > 1000f)
        // 1030 − 1000 = 30 steps.
        assertEquals(30, service.stepCount)
        // Each sample reaches the dashboard.
        val shown = String.format("%.2f", service.distance / 1000f)
        TestData.waitUntil { activity.dashboard.mainText.text.toString() == shown }
        assertEquals(shown, activity.dashboard.mainText.text.toString())
        // The notification follows the run and leads back to its screen.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        assertEquals(app.getString(R.string.running), shadowOf(notification).contentTitle)
        // Its content intent reopens RunningActivity.
        assertEquals(RunningActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // Holding the pause button for a second stops the run.
        activity.pauseImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // 1100 ms of main-looper time goes past the one-second hold.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertTrue(service.isStopping)
        // Saving happens in the background, so the test waits until the row exists.
        TestData.waitUntil { TestData.onWorker { AppDatabase.instance.recordDao().countRecords() } == 1 }
        val saved = TestData.onWorker { AppDatabase.instance.recordDao().getRecordsInRange(0, Long.MAX_VALUE) }.single()
        // The saved distance is exactly the service's total.
        assertEquals(service.distance, saved.distance)
        // The start time is at most a minute before the fixes began and not after the end time.
        assertTrue(saved.startTime in start - 60_000..saved.endTime)
        // The track file follows the row.
        val track = File(app.filesDir, "bins/${saved.id}.bin")
        // The track file may appear after the row, so the test waits for it to exist with content.
        TestData.waitUntil { track.exists() && track.length() > 0 }
        val read = TrackReader.readTrack(app, saved.id)!!
        // The route keeps its shape in fewer points: the corner, far off the line between the ends, stays.
        val points = read.getLines(0).pointsList
        // The first point kept is the second fix (31.2005), because the first fix is skipped.
        assertEquals(31.2 + 0.0005, points.first().latitude, 1e-9)
        // 13 fixes minus the skipped one leave 12, so fewer than 12 points shows that the route
        // was thinned.
        assertTrue(points.size < 12)
        // The corner at i = 6 stays, with its exact coordinates.
        assertTrue(points.any { it.latitude == 31.2 + 6 * 0.0005 && it.longitude == 121.4 })
        // Steps in the run's first second still count, in its first minute.
        assertEquals(mapOf(1 to 30), read.chart.stepsMap)
        // The list shows it on top, and its detail page opens.
        TestData.waitUntil { main.items.firstOrNull() == saved }
        assertEquals(saved, main.items.first())
        // After a save, the running screen opens the run's detail page with its id.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(saved.id, detail.getLongExtra("id", 0))
    }

    @Test
    fun inaccurateFixesAndPausedTimeAddNoDistance() {
        val (_, service) = startRun()
        val start = System.currentTimeMillis()
        // The first fix is skipped, the one far off is too inaccurate.
        for (i in 0..2) service.onLocationChanged(fix(31.2 + i * 0.0001, start + i * 1000))
        // A fix 0.1° further on, about 11 km away, with 30 m accuracy: it adds nothing.
        service.onLocationChanged(fix(31.3, start + 2500).apply { accuracy = 30f })
        val before = service.distance
        assertEquals(11f, before, 1f)
        // gpsState is set to 1 before the pause, as in aTapPausesAndResumesTheRun.
        service.gpsState = 1
        service.pause(StopReason.User)
        // A fix that arrives while paused adds no distance.
        service.onLocationChanged(fix(31.21, start + 3000))
        service.resume()
        // The first fix after a pause starts a new line: no distance across the gap.
        service.onLocationChanged(fix(31.22, start + 4000))
        assertEquals(before, service.distance)
        // Two segments: one before the pause and one after it.
        assertEquals(2, service.segments.size)
        service.stopTracking()
    }

    @Test
    fun aRunTooShortIsNotSavedAndTheMainScreenSaysSo() {
        val (activity, service) = startRun()
        // Three fixes 5 s apart; with the first skipped, that is about 11 m in 10 s, and the run
        // is not kept.
        feed(service, 3, 0.0001, 5_000L)
        service.stopTracking()
        // Ending a run too short to keep closes the running screen, possibly later.
        TestData.waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(0, TestData.onWorker { AppDatabase.instance.recordDao().countRecords() })
        // Back on the main screen.
        val back = TestData.open(MainActivity::class.java)
        assertTrue(tips(back).contains(back.getString(R.string.too_short)))
    }

    @Test
    fun aFailedSaveSaysSoAndOkLeaves() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, service) = startRun()
        // Seven fixes 20 s apart, about 278 m counted from the second fix, so the run goes on to
        // the save.
        feed(service, 7, 0.0005, 20_000L)
        // The track file cannot be written where a plain file stands.
        File(app.filesDir, "bins").apply { deleteRecursively(); writeText("") }
        try {
            service.stopTracking()
            TestData.waitUntil { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.save_data_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Presses OK on the error dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
        } finally {
            // Removes the plain file even when an assertion fails, so later tests can create the
            // folder again.
            File(app.filesDir, "bins").delete()
        }
    }

    @Test
    fun gpsOffPausesTheRunAndItsReturnResumesIt() {
        val (activity, service) = startRun()
        // GPS stopping pauses the run by itself.
        service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED)
        assertTrue(service.isPaused)
        // The light tells it; task by task, as the paused dashboard's pulse runs the clock on.
        var told = false
        val looper = shadowOf(Looper.getMainLooper())
        // Checks after each task and ends as soon as the tip shows or nothing is left queued.
        while (!told && !looper.isIdle) {
            looper.runOneTask()
            told = tips(activity).contains(activity.getString(R.string.gps_setting_off))
        }
        assertTrue(told)
        // GPS coming back resumes a pause that the GPS caused.
        service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED)
        assertFalse(service.isPaused)
        // A run the user paused is not resumed by the GPS.
        service.pause(StopReason.User)
        service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED)
        service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED)
        // A pause the user made holds through GPS going off and on again.
        assertTrue(service.isPaused)
        service.stopTracking()
    }

    @Test
    fun lockHidesTheControlsUnlessPaused() {
        val (activity, service) = startRun()
        // Locking hides the pause button and disables the dashboard.
        activity.lockImage.performClick()
        assertEquals(View.INVISIBLE, activity.pauseImage.visibility)
        assertFalse(activity.dashboard.isEnabled)
        // A second tap unlocks.
        activity.lockImage.performClick()
        assertEquals(View.VISIBLE, activity.pauseImage.visibility)
        service.pause(StopReason.User)
        // While the run is paused, the lock leaves the pause button visible and explains itself
        // with a tip.
        activity.lockImage.performClick()
        assertEquals(View.VISIBLE, activity.pauseImage.visibility)
        assertTrue(tips(activity).contains(activity.getString(R.string.lock_explain)))
        service.stopTracking()
    }

    @Test
    fun theMapShowsTheLiveRouteAndItsButtonsWork() {
        val (activity, service) = startRun()
        // Four fixes give the map a route to show.
        feed(service, 4, 0.0005, 20_000L)
        // Opens the map, which loads the live route, possibly later.
        activity.mapImage.performClick()
        val map = activity.mapFragment as TMapFragment
        TestData.waitUntil { map.routeLoaded }
        assertEquals(View.VISIBLE, activity.mapViewsContainer.visibility)
        // A touch frees the camera, the rect button fits the route again, the circle hides POIs.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(MapMode.FreeTouch, map.mapMode)
        activity.findViewById<View>(R.id.img_rect).performClick()
        activity.findViewById<View>(R.id.img_circle).performClick()
        // After rect and circle, the mode returns to Rect once the camera has fit the route,
        // possibly later.
        TestData.waitUntil { map.mapMode == MapMode.Rect }
        assertEquals(MapMode.Rect, map.mapMode)
        assertFalse(map.mapView.map.isPoisEnabled)
        // Back closes the map views.
        activity.findViewById<View>(R.id.img_back).performClick()
        TestData.waitUntil { activity.mapViewsContainer.visibility == View.GONE }
        assertEquals(View.GONE, activity.mapViewsContainer.visibility)
        // While running, back does not leave: it tells how to stop.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(tips(activity).contains(activity.getString(R.string.long_press_to_stop)))
        service.stopTracking()
    }

    @Test
    fun backBeforeTheStartLeavesAndEndsTheService() {
        val app = RuntimeEnvironment.getApplication()
        // No coarse location and no battery exemption here; opening the screen still starts the
        // service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        val activity = TestData.open(RunningActivity::class.java)
        val service = service(shadowOf(app).nextStartedService)
        // Tapping the GPS view shows a tip.
        activity.gpsView.performClick()
        TestData.waitUntil { tips(activity).isNotEmpty() }
        assertTrue(tips(activity).isNotEmpty())
        // Back before go finishes the screen and sets the service to stop.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertTrue(service.isStopping)
    }

    @Test
    fun aDashboardSlotShowsTheMetricPickedForIt() {
        val (activity, service) = startRun()
        // container_l1 is the dashboard slot whose choice is saved under "l1".
        val slot = activity.findViewById<View>(R.id.container_l1)
        slot.performClick()
        // The same menu the slot pops up, inflated here to reach its items.
        val menu = PopupMenu(activity, slot).apply { inflate(R.menu.dashboard_item) }.menu
        // keyForId maps a menu item to its metric key; the item for stepCount is picked.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { activity.dashboard.keyForId(it.itemId) == "stepCount" }
        // Runs the listener the slot uses, as if that item had been chosen.
        DashboardMenuClickListener(activity.dashboard, slot).onMenuItemClick(item)
        assertEquals("stepCount", AppPrefs.preferences.getString("l1", null))
        // The slot's label now names steps.
        assertEquals(activity.getString(R.string.steps), activity.findViewById<TextView>(R.id.txtL1Name).text.toString())
        // A tap on the dashboard brings the route to the front, a tap on the route takes it back.
        activity.dashboard.performClick()
        assertEquals(View.VISIBLE, activity.trackView!!.visibility)
        activity.trackView!!.performClick()
        // The route view is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.trackView!!.visibility)
        service.stopTracking()
    }

    @Test
    fun withoutLocationTheScreenAsksForItThenForStepsAndStartsTheServiceOnceGranted() {
        val app = RuntimeEnvironment.getApplication()
        val activity = TestData.open(RunningActivity::class.java)
        // Without location, the screen asks for it at once and starts no service.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(null, shadowOf(app).peekNextStartedService())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Request code 100 granted: the service starts.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(FRunningService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Then steps, then location in the background; a refusal offers the settings.
        val steps = shadowOf(activity).lastRequestedPermission
        // Next, request code 101 asks for activity recognition.
        assertEquals(101, steps.requestCode)
        assertTrue(steps.requestedPermissions.contains(Manifest.permission.ACTIVITY_RECOGNITION))
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        activity.onRequestPermissionsResult(101, steps.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val background = shadowOf(activity).lastRequestedPermission
        // Then request code 102 asks for background location.
        assertEquals(102, background.requestCode)
        // When that is denied, the dialog shows exp_on_bg_location_rejected.
        activity.onRequestPermissionsResult(102, background.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.exp_on_bg_location_rejected), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun theGoPanelShowsThisWeeksGoalAndGoWaitsForBatteryAndGps() {
        val app = RuntimeEnvironment.getApplication()
        // One 5000 m run today, which counts toward this week's goal.
        TestData.save(TestData.run(System.currentTimeMillis(), 5000f))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        // GPS is off for this whole test.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = TestData.open(RunningActivity::class.java)
        // The service is built by hand, as startRun does.
        service(shadowOf(app).nextStartedService)
        // The goal view may show the 5000 m done only after a load.
        TestData.waitUntil { activity.goalView.distanceFinished == 5000f }
        assertEquals(5000f, activity.goalView.distanceFinished)
        // Restricted in the background: a dialog asks for the exemption.
        activity.goImage.performClick()
        assertEquals(app.getString(R.string.ibo_rationale), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Unrestricted but with GPS off: the light says so.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        activity.goImage.performClick()
        assertTrue(tips(activity).contains(app.getString(R.string.require_gps_enabled)))
        // The prepare panel stays and go stays enabled, because the run did not start.
        assertEquals(View.VISIBLE, activity.prepareContainer.visibility)
        assertTrue(activity.goImage.isEnabled)
    }

    @Test
    fun aTapPausesAndResumesTheRun() {
        val (activity, service) = startRun()
        // gpsState is set to 1 before the user pause.
        service.gpsState = 1
        service.pause(StopReason.User)
        assertTrue(service.isPaused)
        // A tap on the paused run's button resumes it while GPS is on.
        activity.pauseImage.performClick()
        assertTrue(!service.isPaused)
        // A press let go before the ring is full does not stop the run.
        shadowOf(Looper.getMainLooper()).idle()
        activity.pauseImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The press is let go 100 ms after it began.
        activity.pauseImage.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // 1500 ms later, well past the length of a stopping hold, the run still goes on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        assertFalse(service.isStopping)
        // Ends the run the test started.
        service.stopTracking()
    }
}
