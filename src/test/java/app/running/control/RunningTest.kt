package app.running.control

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RunningTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    private fun fix(lat: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = 121.4
        accuracy = 5f
        speed = 3f
        this.time = time
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** Permissions granted, unrestricted, GPS on: the screen starts the service, then go. */
    private fun startRun(): Pair<RunningActivity, FRunningService> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = TestData.open(RunningActivity::class.java)
        val started = shadowOf(app).nextStartedService
        assertEquals(FRunningService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(FRunningService::class.java, started).create().startCommand(0, 1).get()
        activity.goImage.performClick()
        TestData.waitUntil { service.isRunning }
        return activity to service
    }

    @Test
    fun aRunIsRecordedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, service) = startRun()
        assertTrue(service.isRunning)
        val start = System.currentTimeMillis()
        for (i in 0..6) service.onLocationChanged(fix(31.2 + i * 0.0005, start + i * 20_000L))
        assertTrue(service.distance > 250f)
        assertTrue(service.calories > 1000f)
        service.stopTracking()
        TestData.waitUntil { TestData.onWorker { AppDatabase.instance.recordDao().countRecords() } == 1 }
        val saved = TestData.onWorker { AppDatabase.instance.recordDao().getRecordsInRange(0, Long.MAX_VALUE) }.single()
        assertEquals(service.distance, saved.distance)
        assertTrue(saved.startTime in start - 60_000..saved.endTime)
        // The track file follows the row.
        val track = File(app.filesDir, "bins/${saved.id}.bin")
        TestData.waitUntil { track.exists() && track.length() > 0 }
        assertTrue(track.length() > 0)
    }

    @Test
    fun withoutLocationTheScreenAsksForItAndStartsTheServiceOnceGranted() {
        val app = RuntimeEnvironment.getApplication()
        val activity = TestData.open(RunningActivity::class.java)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(null, shadowOf(app).peekNextStartedService())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(FRunningService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aTapPausesAndResumesTheRun() {
        val (activity, service) = startRun()
        service.gpsState = 1
        service.pause(StopReason.User)
        assertTrue(service.isPaused)
        // A tap on the paused run's button resumes it while GPS is on.
        activity.pauseImage.performClick()
        assertTrue(!service.isPaused)
        service.stopTracking()
    }
}
