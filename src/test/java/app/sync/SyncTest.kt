/*
 * Checks how runs travel between the local Room database and the server: an upload carrying the
 * run's track file, a sync stopped by a logout, sync turned off, the deletion-only sync of an
 * expired trial, a user refreshed at start-up, and a paged download after login. Runs are built
 * and saved through TestData, and a track file per run is written by saveWithTrack(). Syncs are
 * started either by posting events on EventBus or by calling RecordSyncer.syncRecords() on a
 * worker thread. Results are read back from TestServer.server and from the local database.
 */
package app.sync

import app.account.callbacks.DownloadRecordsTask
import app.model.data.LatestRecord
import app.model.data.RecordUploadingEvent
import app.model.data.SyncRecordsEvent
import app.remote.api.ApiClient
import app.settings.listeners.AppPrefs
import app.util.CommonUtils
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.account.LoginVm
import com.sellara.runningdiary.model.account.UserVm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * A getter, so each use reads TestServer.server afresh.
     */
    private val server get() = TestServer.server
    /**
     * JUnit builds a new instance for each test, so all runs within one test share one base time.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    /**
     * Saves the run and writes a four-byte track file to bins/<id>.bin under filesDir, creating
     * the folder; the last byte is the id cut to a byte. The bytes are returned so the server's
     * copy can be compared.
     */
    private fun saveWithTrack(record: Record): ByteArray {
        TestData.save(record)
        val bytes = byteArrayOf(1, 2, 3, record.id.toByte())
        File(com.sellara.runningdiary.App.instance.filesDir, "bins/${record.id}.bin").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        return bytes
    }

    /**
     * Looks up one run by asking for the id range [id, id + 1); null when the run is not stored.
     * It runs on a worker because Room refuses the main thread.
     */
    private fun local(id: Long) = TestData.onWorker { AppDatabase.instance.recordDao().getRecordsInRange(id, id + 1).firstOrNull() }

    @Test
    fun aSavedRunGoesUpWithItsTrack() {
        val userId = TestServer.signUp().user.id
        val run = TestData.run(now, 5000f)
        val track = saveWithTrack(run)
        EventBus.getDefault().post(LatestRecord(run))
        // The upload is finished once the local run has a userId written back to it.
        TestData.waitUntil { local(run.id)!!.userId != null }
        assertEquals(5000f, server.record(userId, run.id)!!.distance)
        assertArrayEquals(track, server.bin(userId, run.id))
        assertEquals(userId, local(run.id)!!.userId)
    }

    /** Logs out as the upload of each run begins. */
    class LogOutOnUpload {
        /**
         * Logging out while the upload is under way cuts the sync short.
         */
        @Subscribe
        fun onEvent(e: RecordUploadingEvent) = UserSession.logout()
    }

    @Test
    fun aSyncCutShortByALogOutLeavesTheNextOneFree() {
        TestServer.signUp()
        val run = TestData.run(now, 5000f)
        saveWithTrack(run)
        val logOut = LogOutOnUpload()
        EventBus.getDefault().register(logOut)
        // The cut-short sync may throw, so its outcome is ignored; only the state it leaves behind
        // matters.
        runCatching { TestData.onWorker { RecordSyncer.syncRecords() } }
        // Unregistered before the next sign-up, so the second sync is not interrupted.
        EventBus.getDefault().unregister(logOut)
        val userId = TestServer.signUp().user.id
        // The second sync completes with true and puts the run on the server under the new user
        // id.
        assertTrue(TestData.onWorker { RecordSyncer.syncRecords() })
        assertNotNull(server.record(userId, run.id))
    }

    @Test
    fun autoSyncOffUploadsNothing() {
        val userId = TestServer.signUp().user.id
        AppPrefs.preferences.edit().putBoolean("autoSync", false).commit()
        val run = TestData.run(now, 5000f)
        saveWithTrack(run)
        EventBus.getDefault().post(LatestRecord(run))
        // Waits up to 1.5 s for an upload that must not happen, then checks that it did not.
        TestData.waitUntil(1500) { server.record(userId, run.id) != null }
        assertNull(server.record(userId, run.id))
    }

    @Test
    fun anExpiredTrialSendsOnlyTheDeletionsAndSendsThemOnce() {
        val userId = TestServer.signUp().user.id
        val first = TestData.run(now - 3_600_000L, 3000f)
        saveWithTrack(first)
        TestData.onWorker { RecordSyncer.syncRecords() }
        assertNotNull(server.record(userId, first.id))
        AppPrefs.preferences.edit()
            .putString("deleteRecord", ":${first.id}")
            .putLong("iDate", now - 40 * 86_400_000L).commit()
        UserSession.currentUser!!.createTime = now - 40 * 86_400_000L
        val second = TestData.run(now, 4000f)
        saveWithTrack(second)
        TestData.onWorker { RecordSyncer.syncRecords() }
        // The sync removes the first run from the server and does not upload the second.
        assertNull(server.record(userId, first.id))
        assertNull(server.record(userId, second.id))
        // The deletion list is emptied, so the next sync does not send it again.
        assertEquals("", AppPrefs.preferences.getString("deleteRecord", ""))
    }

    @Test
    fun theSignedInUserIsRefreshedWhenTheAppStarts() {
        // Names are unique on the shared stand-in.
        val fox = "Trail Fox " + System.nanoTime()
        TestServer.signUp()
        // Renamed elsewhere, then the app starts again: a new process restores the saved user.
        val change = UserVm().apply { nameId = UserSession.currentUser!!.nameId; name = fox }
        // Renames the account on the server directly, without going through the app's screens.
        TestData.onWorker { CommonUtils.executeForResult(ApiClient.accountApi.updateAccount(change, UserSession.getAuthHeader())) }
        UserSession.initialized = false
        UserSession.currentUser = null
        UserSession.token = null
        // With the in-memory session cleared, running Application.onCreate() again has only the
        // saved user to restore from.
        RuntimeEnvironment.getApplication().onCreate()
        val main = TestData.open(MainActivity::class.java)
        TestData.waitUntil { main.supportActionBar?.title == fox }
        assertEquals(fox, main.supportActionBar?.title)
        assertEquals(fox, UserSession.currentUser!!.name)
        // The saved user under "u" now carries the new name, so the refresh was stored as well as
        // shown.
        assertTrue(UserSession.prefs.getString("u", "")!!.contains(fox))
    }

    @Test
    fun theDownloadAfterALoginPagesUntilEmptyAndReloadsTheList() {
        val nameId = TestServer.signUp().user.nameId
        // 101 runs a minute apart: index 0 ends now and index 100 ends 100 minutes earlier, with
        // distances 1000 to 1100 m.
        val runs = Array(101) { TestData.run(now - it * 60_000L, 1000f + it) }
        TestData.save(*runs)
        TestData.onWorker { RecordSyncer.syncRecords() }
        // A fresh install: nothing local, then a login.
        TestData.reset()
        val login = TestData.onWorker {
            CommonUtils.executeForResult(ApiClient.accountApi.login(LoginVm().apply { account = nameId; password = "secret123" }))
        }.requireData
        UserSession.saveToken(login.token)
        UserSession.saveUser(login.user)
        assertEquals(101, login.count)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The download task is given the range from 0 to the server's count and runs on the shared
        // executor.
        CommonUtils.executor.execute(DownloadRecordsTask(SyncRecordsEvent(0, login.count)))
        // Waits until all 101 runs are stored locally and the main list shows 16 items.
        TestData.waitUntil { main.items.size == 16 && TestData.onWorker { AppDatabase.instance.recordDao().countRecords() } == 101 }
        assertEquals(101, TestData.onWorker { AppDatabase.instance.recordDao().countRecords() })
        assertEquals(16, main.items.size)
        // The downloading flag is cleared once the download ends.
        assertEquals(false, RecordSyncer.downloading)
    }
}
